/*
 * Builds the Learning screen of a daily report, where a teacher attaches media, picks curriculum
 * posts and writes notes for the selected children. onCreateView wires the views and loads media
 * from LearningActivity, onPause copies the adapter's media back to the activity, and onResume
 * resets the add button and the Save state. addMedia, addPosts, removeMedia and removePostCurr are
 * called from outside to change the content. After each change the Save button is re-evaluated by
 * one rule: it is disabled only when notes, media and posts are all empty. Curriculum choices are
 * shared with the activity through its curriculum list, unfolded list and unsaved posts.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.learning;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.pojo.LearningMediaItem;
import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.pojo.curriculum.DailyChildren;
import com.lanravio.common.pojo.curriculum.Post;
import com.lanravio.common.utils.TextWatcherAdapter;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.base.BaseFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.curriculum.CurriculumFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.dialog.MediaDialog;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning.media.MediaListAdapter;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning.post.PostListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class LearningFragment extends BaseFragment {

    /**
     * One shared fragment returned by getInstance, created on first request and kept until
     * setInstance replaces it.
     */
    private static LearningFragment instance;

    /**
     * Byte cap on the summed file sizes of all attached media: 100 × 1024 × 1024.
     */
    public static final int MB_100 = 104857600;
    /**
     * Most media items the add-photo button will let the user pick from the dialog.
     */
    public static final int MEDIA_MAX_SIZE = 10;
    public static final String TAG = "myTag";

    private View view;
    private EditText notes;
    private TextView createActivities, name;
    private MediaListAdapter mediaAdapter;
    private RecyclerView mediaRecycler;
    private PostListAdapter postAdapter;
    // Posts ordered newest first
    private Set<Post> posts = new TreeSet<>((o1, o2) -> (int) (o2.getTime() - o1.getTime()));
    private DialogFragment mediaDialog;
    private FrameLayout addButton;
    private LearningActivity activity;
    private NestedScrollView learningFragmentLayout;

    /**
     * Hands back the same object on every call, so its fields (posts, adapters, views) carry over
     * between uses unless setInstance swaps it.
     */
    public static LearningFragment getInstance() {
        if (instance == null) {
            instance = new LearningFragment();
        }
        return instance;
    }
    //------------------------------------------ Lifecycle ---------------------------------------

    @Override
    public void onStart() {
        Log.d(TAG, "LearningFragment - onStart");
        super.onStart();
        activity.setActionBarTitle(R.string.Learning);
    }

    /**
     * Copies the adapter's current media into the activity's list so recyclerMediaSettings can
     * reload them when the view is rebuilt.
     */
    @Override
    public void onPause() {
        super.onPause();
        activity.getMediaList().clear();
        activity.getMediaList().addAll(mediaAdapter.getItems());
    }

    @Override
    public void onResume() {
        Log.d(TAG, "LearningFragment - onResume mediaAdapter.getItemCount()=" + mediaAdapter.getItemCount());
        Log.d(TAG, "Learning fragment - onResume activity.getMediaList()=" + activity.getMediaList());
        super.onResume();
        addActivityInactive();
        activity.getActivityLayout().setVisibility(View.VISIBLE);
        // Save stays disabled only when there are no posts, no media and no note text.
        if (posts.isEmpty() && mediaAdapter.getItemCount() == 0 && notes.getText().toString().equals("")) {
            activity.saveButtonDisabled();
        } else {
            activity.saveButtonEnabled();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base class inflates the layout given by provideFragment.
        view = super.onCreateView(inflater, container, savedInstanceState);
        activity = (LearningActivity) getActivity();
        mediaDialog = new MediaDialog();

        learningFragmentLayout = view.findViewById(R.id.learningFragmentLayout);

        ImageView addMedia = view.findViewById(R.id.addPhoto);
        addMedia.setOnClickListener(addPhotoClick);

        createActivities = view.findViewById(R.id.createActivities);
        addButton = view.findViewById(R.id.addButton);
        addActivityInactive();

        recyclerMediaSettings(view);

        RecyclerView postRecycler = view.findViewById(R.id.postList);
        postRecycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
        postAdapter = new PostListAdapter();

        // The adapter gets a copy of the set in its newest-first order, so later set changes must
        // be pushed to it explicitly.
        postAdapter.setItems(new ArrayList<>(posts));
        postRecycler.setAdapter(postAdapter);

        name = view.findViewById(R.id.name);

        // Must run after postAdapter is created, because hideKeyBoardTouch inside it reads
        // postAdapter's items.
        notesSettings();
        postAdapter.setOnItemClickListener(itemClickEvent -> {

        });

        setChildrenName();
        return view;
    }

    @Override
    protected int provideFragment() {
        return R.layout.fragment_learning;
    }

    //---------------------------------------- SetOnClickListeners -------------------------------

    private void addActivityInactive() {
        createActivities.setClickable(true);
        ((GradientDrawable) addButton.getBackground()).setColor(activity.getResources().getColor(R.color.kindieblue));
        createActivities.setBackgroundColor(activity.getResources().getColor(R.color.kindieblue));
        createActivities.setOnClickListener(onCreateActivitiesListener);
    }

    private void notesSettings() {
        notes = view.findViewById(R.id.notes);
        notes.setCursorVisible(false);

        // While the notes field has focus, the parent is told not to intercept touches so the text
        // can scroll inside the field. A scroll action gives interception back and consumes the
        // event.
        notes.setOnTouchListener((v, event) -> {
            notes.setCursorVisible(true);
            if (notes.hasFocus()) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_SCROLL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                }
            }
            return false;
        });

        hideKeyBoardTouch();

        // Applies the Save rule as the user types, using the new text together with the current
        // media count and posts.
        notes.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equalsIgnoreCase("") && getMediaAdapter().getItemCount() == 0 && posts.isEmpty()) {
                    activity.saveButtonDisabled();
                } else activity.saveButtonEnabled();
            }
        });
    }

    /**
     * Opens curriculum selection: refreshes the activity's curriculum data, shows the curriculum
     * fragment, and copies the current posts into the activity's unsaved posts before hiding Save.
     */
    private final View.OnClickListener onCreateActivitiesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setCurriculums();
            activity.showSearch();
            showFragment(CurriculumFragment.getInstance(activity.getCurriculums().getCurriculums()));
            activity.hideKeyBoard(v);
            activity.setChangesValueFalse();
            activity.getUnsavedPosts().addAll(posts);
            activity.showPath();
            activity.saveButtonGone();

        }
    };

    /**
     * Order matters: the curriculum list is rebuilt first, then unfolded and then daily-checked
     * from that fresh list.
     */
    private void setCurriculums() {
        activity.setCurriculums();
        activity.unfolded(activity.getCurriculums().getCurriculums());
        activity.setDailyCheck();
    }

    private final View.OnClickListener addPhotoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Below the limit the dialog opens. At ten or more items a toast is shown instead.
            if (mediaAdapter.getItemCount() < MEDIA_MAX_SIZE) {
                mediaDialog.show(getFragmentManager(), "media dialog");
            } else {
                showToast(R.string.MaxCountMedia);
            }
        }
    };

    /**
     * Touching outside the notes hides the keyboard and cursor. The return value of false leaves
     * the touch to other handlers.
     */
    private void hideKeyBoardTouch() {
        learningFragmentLayout.setOnTouchListener((v, event) -> {
            activity.hideKeyBoard(v);
            notes.setCursorVisible(false);
            return false;
        });
        // The activity-level handler is attached only when no posts exist when the view is built.
        if (postAdapter.getItems().isEmpty()) {
            activity.getActivityLayout().setOnTouchListener((v, event) -> {
                activity.hideKeyBoard(v);
                notes.setCursorVisible(false);
                return false;
            });
        }
    }

    //---------------------------------------------------- Recycler settings ---------------------

    private void recyclerMediaSettings(View view) {
        Log.d(TAG, "LearningFragment recycle settings activity.getMediaList()=" + activity.getMediaList());
        mediaRecycler = view.findViewById(R.id.mediaCurr);
        LinearLayoutManager mediaLayoutManager = new LinearLayoutManager(view.getContext());
        mediaLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mediaRecycler.setLayoutManager(mediaLayoutManager);
        mediaAdapter = new MediaListAdapter();
        mediaRecycler.setAdapter(mediaAdapter);
        // Media saved by onPause reappear here. The recycler stays hidden when there are none.
        mediaAdapter.setItems(activity.getMediaList());
        if (!mediaAdapter.getItems().isEmpty()) {
            mediaRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes one item, hides the strip when it becomes empty, then reapplies the Save rule.
     */
    public void removeMedia(int position) {
        mediaAdapter.removeItem(position);

        if (mediaAdapter.getItemCount() == 0) {
            mediaRecycler.setVisibility(View.GONE);
        }

        if (notes.getText().toString().equalsIgnoreCase("") && mediaAdapter.getItemCount() == 0 && posts.isEmpty()) {
            activity.saveButtonDisabled();
        } else activity.saveButtonEnabled();
    }

    //---------------------------------------------------- Adders --------------------------------

    public void addMedia(List<LearningMediaItem> list) {

        if (list.size() > 0) {
            mediaRecycler.setVisibility(View.VISIBLE);
        }
        // Sums the sizes of files already attached. Items without a file add nothing.
        long mediaFromListSize = 0;

        for (int i = 0; i < mediaAdapter.getItemCount(); i++) {
            if (mediaAdapter.getItems().get(i).getFile() != null) {
                mediaFromListSize = mediaFromListSize + mediaAdapter.getItems().get(i).getFile().length();
            }
        }

        // Each file is accepted only if the running total stays under MB_100. For example, with 60
        // MB attached, a 30 MB file is added (total 90 MB). A following 20 MB file would reach 110
        // MB, so it shows a toast and returns. That skips the remaining items and the Save update.
        // Items with no file go to the adapter only, not to the activity's list.
        for (LearningMediaItem media : list) {
            if (media.getFile() != null) {
                if (media.getFile().length() + mediaFromListSize < MB_100) {
                    mediaAdapter.addItem(media);
                    activity.getMediaList().add(media);
                    mediaFromListSize = mediaFromListSize + media.getFile().length();
                } else {
                    showToast(R.string.MaxSizeFile100);
                    return;
                }
            } else mediaAdapter.addItem(media);
        }
        if (notes.getText().toString().equalsIgnoreCase("") && mediaAdapter.getItemCount() == 0 && posts.isEmpty()) {
            activity.saveButtonDisabled();
        } else activity.saveButtonEnabled();
    }

    /**
     * For each incoming post: drops unchecked curricula, resolves its curriculum and curriculum
     * list, replaces any stored post with the same path, and prunes posts left with no curricula.
     */
    public void addPosts(List<Post> addedPosts) {

        for (Post p : addedPosts) {
            boolean isContainedPost = false;

            for (Iterator<Curriculum> iterator = p.getCurriculums().iterator(); iterator.hasNext(); ) {
                Curriculum curriculum = iterator.next();
                if (!curriculum.isChecked()) {
                    iterator.remove();
                }
            }
            setPostCurriculum(p);
            setPostCurriculums(p);

            // A post with the same path is replaced by the new one
            for (Iterator<Post> iterator = posts.iterator(); iterator.hasNext(); ) {
                Post post = iterator.next();
                if (p.getPath().equals(post.getPath())) {
                    iterator.remove();
                }
                isContainedPost = true;

            }
            // Either the set was empty or the loop above ran at least once and set the flag, so p
            // is added in every case.
            if ((posts.isEmpty()) || (isContainedPost == true)) {
                posts.add(p);
            }
            emptyCheck();
        }
        // Pushes the full post set to the adapter after all incoming posts are merged.
        postAdapter.addItems(new ArrayList<>(posts));
    }

    /**
     * Removes every stored post whose curriculum list is empty, including one just added.
     */
    private void emptyCheck() {
        for (Iterator<Post> iterator = posts.iterator(); iterator.hasNext(); ) {
            Post post = iterator.next();
            if (post.getCurriculums().isEmpty()) {
                iterator.remove();
            }
        }
    }

    /**
     * A post on the "Curriculums" path collects checked curricula with the fixed color. With no
     * resolved curriculum, every checked top-level curriculum is added, and the last one becomes
     * the post's curriculum. Otherwise only the checked entries of its curriculum's next list are
     * added.
     */
    private void setPostCurriculums(Post p) {

        if (p.getPath().equals("Curriculums")) {
            for (Curriculum curriculum : activity.getCurriculums().getCurriculums()) {
                if (curriculum.isChecked()) {
                    if (curriculum.getColor().equals("#51c0e1")) {
                        p.addCurriculum(curriculum);
                    }
                }
            }
        }

        if (p.getCurriculum() == null) {
            for (Curriculum curriculum : activity.getCurriculums().getCurriculums()) {
                if (curriculum.isChecked()) {
                    p.addCurriculum(curriculum);
                    p.setCurriculum(curriculum);
                }
            }
        } else for (Curriculum curriculum : p.getCurriculum().getNextList()) {
            if (curriculum.isChecked()) {
                p.addCurriculum(curriculum);
            }
        }
    }

    /**
     * For example, an id list of 3, -1, 7, -1 gives id 7, which is then matched against the
     * activity's unfolded list. If every id is -1, only a curriculum with id -1 could match.
     */
    private void setPostCurriculum(Post p) {
        int id = -1;

        // The last id other than -1 selects the curriculum
        for (Integer i : p.getIdList()) {
            if (i != -1)
                id = i;
        }

        for (Curriculum c : activity.getUnfoldedList()) {
            if (id == c.getId()) {
                p.setCurriculum(c);
            }
        }
    }


    //----------------------------------------------- Getters and setters ------------------------

    public String getNotesText() {
        return notes.getText().toString();
    }

    /**
     * Takes curr out of every post and unchecks it. Posts left with no curricula are dropped, and
     * the decrement keeps the index on the element that shifted into the removed slot. The set is
     * then rebuilt from what remains and the adapter and Save state are refreshed.
     */
    public void removePostCurr(Curriculum curr) {

        List<Post> tempList = new ArrayList<>(posts);

        for (int i = 0; i < tempList.size(); i++) {
            tempList.get(i).getCurriculums().remove(curr);
            curr.setChecked(false);
            if (tempList.get(i).getCurriculums().isEmpty()) {
                tempList.remove(tempList.get(i));
                i--;
            }
        }

        posts.clear();
        posts.addAll(tempList);
        postAdapter.setItems(new ArrayList<>(posts));

        if (notes.getText().toString().equalsIgnoreCase("") && mediaAdapter.getItemCount() == 0 && posts.isEmpty()) {
            activity.saveButtonDisabled();
        } else activity.saveButtonEnabled();

    }

    /**
     * Joins the children's nicknames with ", " and trims the trailing separator. For example, Ann
     * and Bo give "Ann, Bo", and no children give an empty label.
     */
    public void setChildrenName() {
        StringBuilder builder = new StringBuilder();
        List<DailyChildren> children = activity.getChildren();
        if (!children.isEmpty()) {
            for (DailyChildren child : children) {
                builder.append(child.getNickName())
                        .append(", ");
            }
            builder.delete(builder.length() - 2, builder.length());
        }
        name.setText(builder.toString());
    }

    /**
     * Replaces the post set with a new empty set in the same order. Callers still holding the set
     * from getPosts keep the old contents.
     */
    public void clearData() {
        posts = new TreeSet<>((o1, o2) -> (int) (o2.getTime() - o1.getTime()));
        notes.setText("");
        mediaAdapter.cleanItems();
        postAdapter.cleanItems();
        activity.saveButtonDisabled();
    }

    public MediaListAdapter getMediaAdapter() {
        return mediaAdapter;
    }

    public Set<Post> getPosts() {
        return posts;
    }

    /**
     * Swaps the object that getInstance returns.
     */
    public void setInstance(LearningFragment instance) {
        LearningFragment.instance = instance;
    }
}
