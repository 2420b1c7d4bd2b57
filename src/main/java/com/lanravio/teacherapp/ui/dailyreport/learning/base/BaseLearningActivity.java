/*
 * Hosts the learning-item selection screens. It reads the children passed in the intent and sets
 * up a custom action bar with add, save and back buttons. Their clicks and search input are sent
 * back to this activity through OnActionBarViewClick and OnSearchViewChanged, which concrete
 * subclasses implement. It also keeps a clickable breadcrumb in pathText: each step appends a
 * title, stores its id in idList and adds a span that returns to that level's fragment. Fragments
 * call into it to flatten the curriculum tree into unfoldedList, mark daily selections, track
 * changes and queue unsaved posts; onPause resets the breadcrumb and onResume reopens
 * LearningFragment.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.base;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lanravio.common.pojo.LearningMediaItem;
import com.lanravio.common.pojo.curriculum.Assessment;
import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.pojo.curriculum.Curriculums;
import com.lanravio.common.pojo.curriculum.DailyChildren;
import com.lanravio.common.pojo.curriculum.Post;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.curriculum.CurriculumFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.custom.MyClickableSpan;
import com.lanravio.teacherapp.ui.dailyreport.learning.goal.GoalFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning.LearningFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning.click.OnActionBarViewClick;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning.click.OnSearchViewChanged;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning_area.LearningAreaFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.objective.ObjectiveFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.subgoal.SubGoalFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public abstract class BaseLearningActivity extends BaseActivity implements OnActionBarViewClick, OnSearchViewChanged {

    public final static int START_PATH_VALUE = R.string.curriculums;
    public final static String TAG = "myTag";
    /**
     * Root of the curriculum tree; nothing in this class assigns it, yet the root breadcrumb span,
     * each level span and setDailyCheck read it.
     */
    protected Curriculums curriculums;
    protected  TextView pathView;
    /**
     * Breadcrumb shown in pathView: the curriculums label and a space, then for each step a '> '
     * separator from setPathImage and a shortened title plus a space from setPath.
     */
    protected SpannableStringBuilder pathText;
    /**
     * Offset of the breadcrumb's end that span ranges and deletions are measured from; it is moved
     * by hand beside each append or delete rather than read from pathText.
     */
    private int textSize;
    protected EditText search;
    /**
     * Both are set to this in onCreate; the lambdas in initListener read these fields when they
     * fire, so the subclass's interface methods receive the events.
     */
    protected OnActionBarViewClick listener;
    protected OnSearchViewChanged onSearchViewChanged;
    private LinearLayout searchField;
    private ActionBar actionBar;
    private TextView addButton;
    private TextView saveButton;
    protected List<Post> unsavedPosts;
    private ImageView backToDaily;
    protected List<BaseLearningFragment> fragments;
    /**
     * Curriculum id per breadcrumb level, index 0 to 4, with -1 for an empty slot; setPath raises
     * level before writing, so it only fills slots 1 and up.
     */
    protected List<Integer> idList = new ArrayList<>();
    protected ProgressBar progress;
    protected LinearLayout activityLayout;
    /**
     * Current breadcrumb depth, 0 at the curriculums root; setPath raises it, and the path spans,
     * clearPath and oneStepBackPatch lower it.
     */
    private int level;
    protected List<DailyChildren> children;
    /**
     * Flat depth-first copy of the curriculum tree built by unfolded(); the daily-check and
     * change-tracking methods walk it.
     */
    private final List<Curriculum> unfoldedList = new ArrayList<>();
    private final List <LearningMediaItem> mediaList = new ArrayList<>();
    /**
     * End offset of each level's title, taken when that level's span is made, so clicking the span
     * deletes everything after that title.
     */
    private int nesting1, nesting2, nesting3, nesting4;
    private Curriculum curriculumById;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning);
        fragments = new ArrayList<>();
        getChildren();
        // Must run before initListener, which attaches listeners to the add, save and back buttons
        // looked up here.
        actionBarSettings();
        unsavedPosts = new ArrayList<>();
        listener = this;
        onSearchViewChanged = this;
        searchField = findViewById(R.id.searchField);
        search = findViewById(R.id.search_curriculum);
        search.setCursorVisible(false);
        progress = findViewById(R.id.learningActivityProgress);
        activityLayout = findViewById(R.id.learningActivity);
        initListener();
        // Needs setContentView above for pathView, and fills idList, which setPath indexes into.
        initPath();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "BaseLearningActivity  - onStart  - "+ LearningFragment.getInstance());
        searchField.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Objects.requireNonNull(getSupportActionBar()).show();
        activityLayout.setVisibility(View.VISIBLE);
        Log.d(TAG, "BaseLearningActivity onResume "+ LearningFragment.getInstance());
        // Each resume opens LearningFragment again, after onPause has reset the breadcrumb to its
        // root.
        showFragment(LearningFragment.getInstance());
    }

    @Override
    protected int provideContainer() {
        return R.id.learning_content;
    }

    public List<LearningMediaItem> getMediaList() {
        return mediaList;
    }

    public ProgressBar getProgress() {
        return progress;
    }

    public LinearLayout getActivityLayout() {
        return activityLayout;
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        Log.d(TAG, "BaseLearningActivity onAttachfragment "+fragment);
        if(fragment instanceof BaseLearningFragment){
            fragments.add((BaseLearningFragment) fragment);
        }
    }

    public List<DailyChildren> getChildren(){
        children = new ArrayList<>();
        // Rebuilt from the "children" extra on each call: a List extra is copied whole, any other
        // non-null extra is cast to one DailyChildren, and a missing extra gives an empty list.
        if(getIntent().getSerializableExtra("children")!=null){
            if (getIntent().getSerializableExtra("children") instanceof List<?>){
                children.addAll((Collection<? extends DailyChildren>) getIntent().getSerializableExtra("children"));
            } else children.add((DailyChildren) getIntent().getSerializableExtra("children"));
        }
        return children;
    }

    public List<Curriculum> getUnfoldedList() {
        return unfoldedList;
    }

    public void addUnfoldeCurriculum(Curriculum curriculum){
        unfoldedList.add(curriculum);
    }

    /**
     * Appends the tree depth-first, each parent before its children, without clearing the list
     * first. For A with children B (which has D) and C, the order is A, B, D, C. Each
     * getNextList() must be non-null.
     */
    public void unfolded(List<Curriculum>  curriculums){
        for (Curriculum curriculum: curriculums){
            addUnfoldeCurriculum(curriculum);
            if (!curriculum.getNextList().isEmpty()){
                unfolded(curriculum.getNextList());
            }
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "BaseLearningActivity - onPause ");
        super.onPause();
        // Resets idList, level and the breadcrumb text before hiding it, so the next screen starts
        // from the root.
        clearPath();
        pathView.setVisibility(View.GONE);
        search.setVisibility(View.GONE);
    }

    public List<Post> getUnsavedPosts() {
        return unsavedPosts;
    }

    public LinearLayout getSearchField() {
        return searchField;
    }

    public Curriculums getCurriculums() {
        return curriculums;
    }

    /**
     * Needs actionBarSettings to have installed the custom view that holds tvTitle.
     */
    public void setActionBarTitle(int stringId){
        ((TextView) actionBar.getCustomView().findViewById(R.id.tvTitle)).setText(stringId);
    }

    public void addButtonVisible(){
        addButton.setVisibility(View.VISIBLE);
    }

    public void addButtonGone(){
        addButton.setVisibility(View.GONE);
    }

    public void saveButtonVisible(){
        saveButton.setVisibility(View.VISIBLE);
    }

    public void saveButtonClickable(boolean flag){
        saveButton.setClickable(flag);
    }

    /**
     * Only the text colour changes here; clickability is set separately through
     * saveButtonClickable.
     */
    public void saveButtonEnabled(){
        saveButton.setTextColor(getResources().getColor(R.color.white));
    }

    public void saveButtonDisabled(){
        saveButton.setTextColor(getResources().getColor(R.color.saveButtonDisabled));
    }

    public void saveButtonGone(){
        saveButton.setVisibility(View.GONE);
    }

    public void cleanSearch(){
        search.setText("");
    }

    private void initListener(){
        addButton.setOnClickListener(view -> listener.onButtonAddClick());
        saveButton.setOnClickListener(view -> listener.onButtonSaveClick());
        backToDaily.setOnClickListener(view -> listener.onBackButtonClick());
        search.setOnClickListener(view -> onSearchViewChanged.onSearchViewClicked());

        // Only beforeTextChanged is forwarded, carrying the text as it was before the edit; the
        // other two callbacks do nothing.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                onSearchViewChanged.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void actionBarSettings(){
        actionBar = getSupportActionBar();
        // requireNonNull throws if the theme gives the activity no action bar.
        Objects.requireNonNull(actionBar).setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_actionbar_layout);
        setActionBarTitle(R.string.Learning);
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.kindieblue));
        addButton = actionBar.getCustomView().findViewById(R.id.addCurr);
        backToDaily = actionBar.getCustomView().findViewById(R.id.backToDaily);
        saveButton = actionBar.getCustomView().findViewById(R.id.saveCurr);
        // The save button starts grey and not clickable until callers use saveButtonEnabled and
        // saveButtonClickable.
        saveButtonDisabled();
        saveButton.setClickable(false);
    }

    public void addUnsavedPost(Post post){
            // A post equal to a queued one, by Post.equals, refreshes that entry's time instead of
            // being added again.
            for (Post p: unsavedPosts){
                if(p.equals(post)) p.setTime(post.getTime());
            }
            if (!unsavedPosts.contains(post)) {
                unsavedPosts.add(post);
            }
    }

    public Set<Post> getPosts(){
        return LearningFragment.getInstance().getPosts();
    }



    //Curriculum path. Start

    public void initPath(){
        // Five slots, one for each breadcrumb level 0 to 4, all empty.
        for (int i = 0; i<5; i++){
            idList.add(-1);
        }
        pathView = findViewById(R.id.pathView);
        pathText = new SpannableStringBuilder();
        pathText.append(getResources().getString(R.string.curriculums)).append(" ");
        // The root span covers the label and its trailing space. A click returns to level 0,
        // empties slots 1 to 4, cuts the text back to the label and opens the top-level
        // CurriculumFragment.
        pathText.setSpan(new MyClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                level = 0;
                setIdList(0);
                // With a label of n characters the root text fills 0 to n+1, so deleting from n+1
                // to textSize drops every later step.
                pathText.delete(getResources().getString(R.string.curriculums).length()+1, textSize);
                pathView.setText(pathText);
                textSize = pathText.length();
                showFragment(CurriculumFragment.getInstance(curriculums.getCurriculums()));
            }
        }, 0, getResources().getString(R.string.curriculums).length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSize = pathText.length();
        pathView.setText(pathText);
        level=0;
    }

    public void showPath(){
        pathView.setVisibility(View.VISIBLE);
    }

    public void showSearch(){
        searchField.setVisibility(View.VISIBLE);
        search.setVisibility(View.VISIBLE);
    }

    public void hidePath(){
        pathView.setVisibility(View.GONE);
    }

    public void setPath(Curriculum curriculum){
        // The title is appended and level raised before the id is stored, so the id lands in the
        // new level's slot and the span from setClickPathItem ends at the new textSize; level can
        // reach at most 4, the last slot of idList.
        String title = newTitlePath(curriculum.getTitle());
            textSize+=title.length();
            pathText.append(title).append(" ");
            pathView.setText(pathText);
            level++;
            idList.set(level, curriculum.getId());
            setClickPathItem(curriculum, title);
    }

    public void setPath(Curriculum curriculum, Assessment assessment){
        // Works like the other setPath but stores no id, so getIdList leaves this step out; any
        // span is keyed on the curriculum that owns the assessment.
        String title = newTitlePath(assessment.getTitle());
            textSize+=title.length();
            pathText.append(title).append(" ");
            pathView.setText(pathText);
            level++;
            setClickPathItem(curriculum, title);
    }

    /**
     * Titles up to 40 characters pass through unchanged. A longer one keeps characters 0 to 16,
     * then "...", then its last three characters, so a 50-character title becomes 23 characters.
     */
    public String newTitlePath(String title){
        int textViewSize = 35;
        char [] chars;
        StringBuilder builder = new StringBuilder();
        if(title.length()>40){
            chars = title.toCharArray();
            for (int i = 0; i<chars.length; i++){
                builder.append(chars[i]);
                if (i>textViewSize-20 && i < chars.length-4) {
                    builder.toString().trim();
                    i = chars.length-4;
                    builder.append("...");
                }
            }
            title = builder.toString();
        }
        return title;
    }

    public String getPathString(){
        return pathText.toString().trim();
    }

    public void setPathImage(){
                textSize+=3;
                pathText.append("> ");
                // Styles the two characters from textSize-3 to textSize-1 blue at 1.3 times the
                // size.
                pathText.setSpan(new ForegroundColorSpan(Color.parseColor("#51c0e1")), textSize-3, textSize-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                pathText.setSpan(new RelativeSizeSpan(1.3F), textSize-3, textSize-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                pathView.setText(pathText);
    }

    private void setClickPathItem(Curriculum curriculum, String title){
        // Only a title at level 1 to 4 whose curriculum has children gets a span, so leaf titles
        // stay plain. A click cuts the breadcrumb back to the saved nesting offset, finds the
        // curriculum with the same id in the tree, and shows its children in the fragment for the
        // next level down.
        if (level == 1 && !curriculum.getNextList().isEmpty()){
            nesting1 =  textSize;
            pathText.setSpan(new MyClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    setButtonPath(1, nesting1);
                    setCurriculumById(curriculums.getCurriculums(), curriculum);
                    showFragment(LearningAreaFragment.getInstance(curriculumById.getNextList()));
                }
            }, textSize-title.length(), textSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else
        if (level == 2 && !curriculum.getNextList().isEmpty()){
            nesting2 = textSize;
            pathText.setSpan(new MyClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    setButtonPath(2, nesting2);
                    setCurriculumById(curriculums.getCurriculums(), curriculum);
                    showFragment(GoalFragment.getInstance(curriculumById.getNextList()));
                }
            }, textSize-title.length(), textSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else
        if (level == 3 && !curriculum.getNextList().isEmpty()){
            nesting3 = textSize;
            pathText.setSpan(new MyClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    setButtonPath(3, nesting3);
                    setCurriculumById(curriculums.getCurriculums(), curriculum);
                    showFragment(SubGoalFragment.getInstance(curriculumById.getNextList()));
                }
            }, textSize-title.length(), textSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else
        if (level == 4 && !curriculum.getNextList().isEmpty()){
            nesting4 = textSize;
            pathText.setSpan(new MyClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    setButtonPath(4, nesting4);
                    setCurriculumById(curriculums.getCurriculums(), curriculum);
                    showFragment(ObjectiveFragment.getInstance(curriculumById.getNextList()));
                }
            }, textSize-title.length(), textSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        pathView.setText(pathText);
        // LinkMovementMethod lets the clickable spans receive taps.
        pathView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void clearPath(){
        for (int i = 0; i<idList.size(); i++){
            idList.set(i, -1);
        }
        level = 0;
        // Makes the same cut as the root span: everything after the label and its space is
        // removed.
        pathText.delete(getResources().getString(R.string.curriculums).length()+1, textSize);
        textSize = pathText.length();
        pathView.setText(pathText);
    }

    /**
     * The textSize parameter is the cut point and this.textSize the old end; after the trailing
     * space is appended, the tracked end is set before that space.
     */
    private void setButtonPath(int lvl, int textSize){
        level = lvl;
        setIdList(lvl);
        pathText.delete(textSize, this.textSize);
        pathView.setText(pathText.append(" "));
        this.textSize = pathText.length()-1;
    }

    public void oneStepBackPatch(){
        // Cuts at the last '>', dropping the final separator and title and moving up one level; at
        // level 3 this empties slot 3. The breadcrumb must hold at least one '>'.
        int start = pathText.toString().lastIndexOf(">");
        setButtonPath(level-1, start);
    }

    public List<Integer> getIdList() {
        // Returns a new list of the filled slots in level order: [-1, 7, 12, -1, -1] gives [7,
        // 12].
        List<Integer> list = new ArrayList<>();
            for (int i = 0; i<idList.size(); i++){
                if (idList.get(i)!=-1) list.add(idList.get(i));
            }
        return list;
    }

    private void setCurriculumById(List<Curriculum> curriculums, Curriculum curriculum1){
        // Searches the whole tree without stopping at a match, so the last match in depth-first
        // order wins; with no match, curriculumById keeps its earlier value.
        for (Curriculum c: curriculums){
            if (c.getId() == curriculum1.getId()){
                 curriculumById = c;
            }
            if (c.getNextList()!= null) setCurriculumById(c.getNextList(), curriculum1);
        }
    }

    public void setIdList(int pos) {
        // Empties the slots after pos and keeps pos itself: pos 2 clears slots 3 and 4.
        for (int i = pos+1; i<idList.size(); i++){
            idList.set(i, -1);
        }
    }

    public void setDailyCheck(){
        // Sets the flag to true for each unfolded curriculum whose id is among the daily selected
        // items and clears none; unfoldedList must already be filled.
        if (!curriculums.getDailySelectedItems().isEmpty()){
            for (Curriculum c: unfoldedList){
                for (int i = 0; i<curriculums.getDailySelectedItems().size(); i++){
                    if (c.getId()==curriculums.getDailySelectedItems().get(i)) c.setDailyCheck(true);
                }
            }
        }
    }

    public void setChangesValueFalse(){
        for (Curriculum c: unfoldedList){
            c.setChanged(false);
        }
    }

    public boolean isChanged(){
        for (Curriculum c: unfoldedList){
            if(c.isChanged()) return true;
        }
        return false;
    }

}
