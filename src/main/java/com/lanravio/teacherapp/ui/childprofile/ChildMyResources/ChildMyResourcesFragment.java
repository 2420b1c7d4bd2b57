/*
 * Shows one child's resource links in a paged, pull-to-refresh list, acting as the view for
 * ChildMyResourcesPresenter. The presenter is built in onCreateView and loads the first page at
 * once, calling back into this fragment to fill the adapter, toggle the progress bar and error
 * text, and register each subscription. Scrolling near the end asks the presenter for the next
 * page through the pagination scroll listener, and onStop cancels any request still running.
 */
package com.lanravio.teacherapp.ui.childprofile.ChildMyResources;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanravio.common.pojo.LinksResources;
import com.lanravio.common.ui.resources.ResourceLinksAdapter;
import com.lanravio.common.ui.resources.ResourcesLinksPaginationScrollListener;
import com.lanravio.teacherapp.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class ChildMyResourcesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ChildMyResourcesView {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ResourceLinksAdapter adapter;
    private ChildMyResourcesPresenter presenter;
    /**
     * Collects every request subscription handed over by the presenter; created per view so onStop
     * can cancel them together.
     */
    private CompositeDisposable compositeDisposable;

    private static final String EXTRA_CHILD_ID = "extra_child_id";
    private long childId;
    private ProgressBar progressBar;
    private TextView errorMsg;

    /**
     * Puts the id into the arguments Bundle, which Android keeps when it recreates the fragment,
     * instead of passing it to a constructor.
     */
    public static ChildMyResourcesFragment newInstance(Long childId) {
        ChildMyResourcesFragment fragment = new ChildMyResourcesFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_CHILD_ID, childId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments childId stays 0, and that value is what the presenter receives.
            childId = getArguments().getLong(EXTRA_CHILD_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_child_my_resources, container, false);
        // The disposable container and the views must exist before the presenter is built, because
        // its constructor starts a load that calls addDisposable and showProgressBar straight
        // away.
        compositeDisposable = new CompositeDisposable();
        initView(view);
        presenter = new ChildMyResourcesPresenter(this, childId);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // clear() disposes the pending requests but leaves the container usable, so later loads on
        // the same view can still add to it.
        compositeDisposable.clear();
    }

    private void initView(View root) {
        swipeRefreshLayout = root.findViewById(R.id.childSwipeContainer);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setSize(50);
        swipeRefreshLayout.setColorSchemeResources(R.color.kindieblue);

        RecyclerView rv = root.findViewById(R.id.childResourcesList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        adapter = new ResourceLinksAdapter();
        rv.setAdapter(adapter);
        // Ties pagination to the presenter's last-page and loading state.
        rv.addOnScrollListener(setRVOnScrollListener(layoutManager));
        progressBar = root.findViewById(R.id.childResourcesProgress);
        errorMsg = root.findViewById(R.id.childResourcesError);
    }

    private ResourcesLinksPaginationScrollListener setRVOnScrollListener(LinearLayoutManager layoutManager) {
        return new ResourcesLinksPaginationScrollListener(layoutManager) {
            @Override
            protected void loadMoreItems() {
                // Marks the load as running before the request, so the listener starts no other
                // page until the presenter clears the flag on success or error.
                presenter.setLoading(true);
                presenter.loadMoreResources(childId);
            }

            @Override
            public boolean isLastPage() {
                return presenter.isLastPage();
            }

            @Override
            public boolean isLoading() {
                return presenter.isLoading();
            }
        };
    }

    @Override
    public void onRefresh() {
        // Reloads from the first page; the spinner, progress bar and loading flag are reset right
        // after the request starts rather than when the response arrives.
        presenter.loadResources(childId);
        showProgressBar(false);
        swipeRefreshLayout.setRefreshing(false);
        presenter.setLoading(false);
    }

    @Override
    public void setResourcesList(List<LinksResources> resources) {
        adapter.setList(resources);
        // Checks the adapter instead of the argument, so the empty message follows what the list
        // holds after replacement.
        showEmptyResourcesMessage(adapter.getItemCount() == 0);
    }

    @Override
    public void addItemsToResourcesList(List<LinksResources> resources) {
        // Appends a later page and leaves the empty message as it was.
        adapter.addItems(resources);
    }

    @Override
    public void showError(Throwable throwable) {
        // A non-zero page counter shows the empty-list message in place of the server-error toast.
        if (presenter.getCurrentPage() != 0) {
            showEmptyResourcesMessage(true);
        } else {
            Toast.makeText(getActivity(), R.string.server_error_503, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showEmptyResourcesMessage(boolean show) {
        if (show)
            errorMsg.setVisibility(View.VISIBLE);
        else
            errorMsg.setVisibility(View.GONE);
    }

    @Override
    public void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    @Override
    public void showProgressBar(boolean show) {
        if (show)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
    }
}
