/*
 * Shows a child's curriculum tree in a RecyclerView and serves as the MyLearningView that
 * MyLearningPresenter drives. onResume builds a presenter only once a nonzero child id has been
 * read from the arguments. onPause drops the presenter and clears the shared CompositeDisposable,
 * and setUserVisibleHint runs the same resume and pause steps when the page is shown or hidden.
 * Row clicks and the search field forward to the presenter, which calls back into this class to
 * toggle progress and layout, fill the adapter and set the path text. Those callbacks touch views
 * inflated in onCreateView, so that must run before any presenter exists.
 */
package com.lanravio.teacherapp.ui.childprofile.mylearning.mylearning;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.ui.base.ClickListener;
import com.lanravio.common.ui.base.ItemClick;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.childprofile.ChildProfileActivity;
import com.lanravio.teacherapp.ui.childprofile.mylearning.mylearning.adapter.CurriculumListAdapter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class MyLearningFragment extends Fragment implements MyLearningView {

    private View view;

    private MyLearningPresenter presenter;

    private ProgressBar progressBar;
    private LinearLayout layout;
    private RecyclerView curriculumList;

    private EditText search;

    private CurriculumListAdapter adapter;

    private Context context;

    private CompositeDisposable disposable;

    private TextView pathView;

    private static final String EXTRA_CHILD_ID = "extra_child_id";

    /**
     * Child whose history is loaded. Zero means "not read yet": onResume uses that to decide
     * whether to read the arguments, and onPause resets it.
     */
    private long chieldId;


    /**
     * Adapter row clicks go straight to the presenter, which decides whether the row has children
     * to drill into.
     */
    private ClickListener itemClick = new ClickListener() {
        @Override
        public void onClickListener(ItemClick item) {
            presenter.clickedItem(item);
        }
    };

    private View.OnClickListener onSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onSearchClick();
        }
    };

    /**
     * The id travels in the arguments Bundle, so it is still there when the system re-creates the
     * fragment with the empty constructor.
     */
    public static MyLearningFragment newInstance(long childId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_CHILD_ID, childId);
        MyLearningFragment fragment = new MyLearningFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public MyLearningFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The id is read only while the visible hint is true. A pager page that is off screen
        // therefore resumes with id 0, builds no presenter and starts no download.
        if (chieldId == 0 && getUserVisibleHint() && getArguments() != null) {
            chieldId = getArguments().getLong(EXTRA_CHILD_ID, 0);
        }
        // A new presenter starts its download in its constructor. The null check stops a second
        // load when onResume is re-entered from setUserVisibleHint while a presenter already
        // exists.
        if (chieldId != 0 && presenter == null) {
            presenter = new MyLearningPresenter(this, chieldId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the id forces it to be re-read before the next presenter is built.
        chieldId = 0;
        // Together with clearing the disposable, this ends any download in flight, so no observer
        // callback reaches the views after pause.
        presenter = null;
        if (disposable != null) {
            disposable.clear();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The view check matters because the hint can arrive before onCreateView. Building a
        // presenter then would run callbacks on null views, so the id is stored and the real
        // onResume builds it later.
        if (isVisibleToUser) {
            chieldId = getArguments().getLong(EXTRA_CHILD_ID, 0);
            if (view != null) {
                onResume();
            }
        } else {
            // Hiding the page runs the same teardown as onPause, so swiping away cancels loading.
            onPause();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_learning, null);
        context = view.getContext();
        // The disposable must exist before onResume, because the presenter's onSubscribe calls
        // addDispose during presenter construction.
        disposable = new CompositeDisposable();
        initView(view);
        initAdapter();
        return view;
    }

    private void initView(View view) {
        progressBar = view.findViewById(R.id.learningFragmentProgress);
        layout = view.findViewById(R.id.learningFragmentLayout);
        curriculumList = view.findViewById(R.id.curriculumList);
        pathView = view.findViewById(R.id.pathView);
        search = view.findViewById(R.id.search_curriculum);
        search.setOnClickListener(onSearchClick);
    }

    private void initAdapter() {
        adapter = new CurriculumListAdapter();
        curriculumList.setAdapter(adapter);
        curriculumList.setLayoutManager(new LinearLayoutManager(context));
        adapter.setOnItemClickListener(itemClick);
    }

    //========================================================================================================
    //============================================== - CALLBACKS - ===========================================
    //========================================================================================================

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showLayout() {
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLayout() {
        layout.setVisibility(View.GONE);
    }

    @Override
    public void showErro(Throwable throwable) {
        // The same fixed server-error message is shown whatever the throwable is.
        Toast.makeText(context, R.string.server_error_503, Toast.LENGTH_LONG).show();
    }

    @Override
    public void updateList(List<Curriculum> curriculums) {
        adapter.setItems(curriculums);
    }

    @Override
    public void addDispose(Disposable disposable) {
        this.disposable.add(disposable);
    }

    @Override
    public Context provideContext() {
        return this.getContext();
    }

    @Override
    public void setPath(SpannableStringBuilder builder) {
        pathView.setText(builder);
    }

    @Override
    public void setMovementMethod() {
        // Without LinkMovementMethod, clickable spans in the path text would not react to taps.
        pathView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Hands the presenter's full downloaded tree to the host activity. The cast requires the host
     * to be ChildProfileActivity, and the tree is null until the first onNext.
     */
    @Override
    public void showSearchFragment() {
        ((ChildProfileActivity) getActivity()).showSearchFragment(presenter.provideCurriculums());
    }

    @Override
    public void setPathSection(Curriculum curriculum) {
        presenter.setPathSection(curriculum);
    }
}
