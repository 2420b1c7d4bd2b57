package com.lanravio.common.ui.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanravio.common.R;
import com.lanravio.common.business.ConversationBusiness;
import com.lanravio.common.components.TextViewCustom;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.network.NetworkAsyncTask;
import com.lanravio.common.pojo.Conversation;
import com.lanravio.common.pojo.ConversationChildren;
import com.lanravio.common.pojo.ConversationGuardian;
import com.lanravio.common.pojo.ConversationList;
import com.lanravio.common.pojo.ConversationParticipants;
import com.lanravio.common.pojo.ConversationPatchResponse;
import com.lanravio.common.pojo.ConversationTeacher;
import com.lanravio.common.pojo.ConversationType;
import com.lanravio.common.pojo.SearchConversation;
import com.lanravio.common.pojo.SearchMessage;
import com.lanravio.common.ui.InfiniteListViewScrollListener;
import com.lanravio.common.ui.MainActivity;
import com.lanravio.common.ui.MainActivityFragment;
import com.lanravio.common.ui.OnEndRecyclerListener;
import com.lanravio.common.ui.messages.search.ConversionsSearchAdapter;
import com.lanravio.common.ui.messages.search.SearchMode;
import com.lanravio.common.utils.AppUtils;
import com.lanravio.common.utils.TextWatcherAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Base screen for the conversation list, with three exclusive modes (normal, delete selection,
 * search). Subclasses must assign conversationAdapter and onConversationClickListener before
 * onViewCreated runs, because setupUI wires them into the list view straight away. They also
 * supply the search adapter, the options menu handling and session deletion on network errors.
 */
public abstract class ConversationsFragment extends MainActivityFragment implements ConversationAdapter.OnDeletionItemClickListener, AdapterInfoProvider {

    protected ConversationAdapter conversationAdapter;
    private OnAsyncPostExecuteListener onAsyncPostExecuteListener;
    protected TextViewCustom title;
    private Context mContext;
    protected SwipeMenuListView conversationsListView;
    private ProgressBar progressBar;
    private TextView selectAllTv;
    private TextView selectedTv;
    private ImageView deleteIcon;
    private TextView cancelButton;
    private TextView deleteButton;
    protected ConversationList conversationList;
    private ConversationParticipants conversationParticipants;
    protected AdapterView.OnItemClickListener onConversationClickListener;
    protected boolean isUpdating;
    protected boolean isSearchLoading;
    private final List<Long> conversationsForDelete = new ArrayList<>();
    protected Mode mode = Mode.NORMAL;
    protected SearchMode searchMode = SearchMode.CHILD_NICKNAME;
    private View searchViewContainer;
    private View searchTabContainer;
    private TextView searchChildNickname;
    private TextView searchSubject;
    private TextView searchMessages;
    private View cancelSearch;
    private EditText searchEditText;
    private RecyclerView searchRecyclerView;
    private TextView searchErrorView;
    private ConversionsSearchAdapter conversionsSearchAdapter;
    private String searchNextUrl;
    public static final int SEARCH_MIN_QUERY_LENGTH = 3;

    public void setOnAsyncPostExecuteListener(
            OnAsyncPostExecuteListener onAsyncPostExecuteListener) {
        this.onAsyncPostExecuteListener = onAsyncPostExecuteListener;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new-message broadcast reloads up to the current depth and refreshes the unread
            // badges.
            loadTillLast();
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).refreshBadges();
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupUI(view);
        initListeners();
        Log.e(getClass().getSimpleName(), "savedInstanceState=" + savedInstanceState + ", participants=" + conversationParticipants);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversations, container, false);
    }

    private void setupUI(View view) {
        mContext = getContext();
        // Starts as true so that scroll-to-bottom events fired during the first layout cannot
        // start paging before the initial load has finished. It is cleared by the load tasks.
        isUpdating = true;
        initConversationListView(view);
        progressBar = view.findViewById(R.id.progressBar);
        setHasOptionsMenu(true);
        showConversationList();

        selectAllTv = view.findViewById(R.id.selectAllTv);
        selectedTv = view.findViewById(R.id.selectedTv);
        deleteIcon = view.findViewById(R.id.deleteImage);
        cancelButton = view.findViewById(R.id.tv_cancel);
        deleteButton = view.findViewById(R.id.tv_delete);

        searchEditText = view.findViewById(R.id.searchEditText);
        cancelSearch = view.findViewById(R.id.cancelSearch);
        searchViewContainer = view.findViewById(R.id.searchViewContainer);
        searchTabContainer = view.findViewById(R.id.searchTabContainer);
        searchChildNickname = view.findViewById(R.id.searchChildNickname);
        searchSubject = view.findViewById(R.id.searchSubject);
        searchMessages = view.findViewById(R.id.searchMessages);
        searchRecyclerView = view.findViewById(R.id.searchRecyclerView);
        searchErrorView = view.findViewById(R.id.searchErrorView);

        searchRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        searchRecyclerView.setAdapter(conversionsSearchAdapter);
    }

    private void initListeners() {
        searchRecyclerView.addOnScrollListener(new OnEndRecyclerListener() {
            @Override
            protected void onNeedLoadMore() {
                searchEndGridReachedListener.bottomReached();
            }
        });
        selectAllTv.setOnClickListener(event -> selectAllConversations());
        deleteIcon.setOnClickListener(event -> changeDeleteMenuVisibility());
        cancelButton.setOnClickListener(event -> cancelDelete());
        deleteButton.setOnClickListener(event -> deleteConversations());
        searchEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                mode = Mode.SEARCH;
                changeSearchMenuVisibility();
                searchErrorView.setVisibility(View.VISIBLE);
                searchRecyclerView.setVisibility(View.GONE);
                searchErrorView.setText(R.string.please_enter_at_least_3_characters_info_search_field);
            }
        });
        cancelSearch.setOnClickListener(view -> {
            // Clearing the text fires the text watcher, which clears the results before the mode
            // is reset.
            searchEditText.setText(null);
            mode = Mode.NORMAL;
            changeSearchMenuVisibility();
        });

        searchChildNickname.setOnClickListener(view -> onSearchTabSelected(SearchMode.CHILD_NICKNAME));
        searchSubject.setOnClickListener(view -> onSearchTabSelected(SearchMode.SUBJECT));
        searchMessages.setOnClickListener(view -> onSearchTabSelected(SearchMode.MESSAGES));

        searchEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Below SEARCH_MIN_QUERY_LENGTH characters, the results and the next-page URL are
                // cleared so that paging cannot continue an earlier query. The query is still
                // passed to the adapter in either case.
                if (s.length() >= SEARCH_MIN_QUERY_LENGTH) {
                    initLoadSearch();
                } else {
                    conversionsSearchAdapter.clear();
                    searchNextUrl = null;
                    searchErrorView.setVisibility(View.VISIBLE);
                    searchRecyclerView.setVisibility(View.GONE);
                    searchErrorView.setText(R.string.please_enter_at_least_3_characters_info_search_field);
                }
                conversionsSearchAdapter.setQuery(s.toString());
            }
        });
    }


    private void initConversationListView(final View view) {
        conversationsListView = view.findViewById(R.id.conversationsList);
        conversationAdapter.setItemClickListenerForChildren(onConversationClickListener);
        conversationAdapter.setDeletionItemClickListener(this);
        conversationsListView.setAdapter(conversationAdapter);
        conversationsListView.setOnItemClickListener(onConversationClickListener);
        conversationsListView.setMenuCreator(menu -> ConversationsFragment.this.createSwipeMenu(menu));
        conversationsListView.setOnMenuItemClickListener((position, menu, index) ->
                ConversationsFragment.this.onMenuItemClick(position, menu, index));
        conversationsListView.setSwipeDirection(1);
        conversationsListView.setOnScrollListener(new InfiniteListViewScrollListener(endGridReachedListener));
    }

    private void showConversationList() {
        // The search adapter is created here, before the RecyclerView is given it in setupUI, so
        // this call must stay ahead of setAdapter.
        conversionsSearchAdapter = getConversionsSearchAdapter();
        // Restores any participants and list kept from an earlier view instance, so that a
        // recreated view shows data without waiting for a load.
        if (conversationParticipants != null) {
            conversationAdapter.setConversationParticipants(conversationParticipants);
            conversionsSearchAdapter.setConversationParticipants(conversationParticipants);
        }
        if (conversationList != null) {
            conversationAdapter.setConversations(conversationList);
            progressBar.setVisibility(View.GONE);
            conversationsListView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        conversationsListView.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered in onResume and unregistered in onPause, so notifications are
        // only handled while the screen is in the foreground.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver,
                new IntentFilter("message_notification"));
        if (getActivity() != null) {
            title = getActivity().findViewById(R.id.titleTv);
            title.setVisibility(View.VISIBLE);
            title.setText(getString(R.string.Conversations));
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen drops any selection for deletion, so it is not restored on return.
        if (Mode.DELETE.equals(mode)) {
            cancelDelete();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }

    @Override
    public void refreshData() {
        loadTillLast();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_conversations, menu);
    }


    @Override
    public abstract boolean onOptionsItemSelected(MenuItem item);

    @Override
    protected void updateData() {
        super.updateData();
    }

    @Override
    public void onDeletionItemClick(long conversationId) {
        // Tapping a row toggles its selection. remove is given a Long object so that it removes
        // that value instead of treating the long as a list index.
        if (conversationsForDelete.contains(conversationId)) {
            conversationsForDelete.remove(Long.valueOf(conversationId));
        } else {
            conversationsForDelete.add(conversationId);
        }
        // Receives the live list, so later changes to conversationsForDelete are visible through
        // it.
        conversationAdapter.setSelectedItems(conversationsForDelete);
        deleteButton.setVisibility(conversationsForDelete.size() > 0 ? View.VISIBLE : View.GONE);
        updateSelectedConversations();


    }

    private void updateSelectedConversations() {
        selectedTv.setText(getString(R.string.selected_conversations, this.conversationsForDelete.size()));
    }

    /**
     * Calling this while in delete mode switches back to normal mode through the toggle. onStop
     * relies on this to leave deletion mode.
     */
    protected void cancelDelete() {
        conversationsForDelete.clear();
        changeDeleteMenuVisibility();
    }

    private void deleteConversations() {
        // The task is given a copy of the selection, so later taps do not change the request. On
        // success, the selection is cleared only after the adapter has dropped the deleted rows.
        DeleteConversationsTask deleteConversationsTask = new DeleteConversationsTask(new ArrayList<>(conversationsForDelete));
        deleteConversationsTask.execute();
        pendingTasks.add(deleteConversationsTask);
    }

    private class DeleteConversationsTask extends ConversationBusiness.DeleteConversations {
        private final List<Long> requestedIds;

        private DeleteConversationsTask(List<Long> conversationIds) {
            super(conversationIds);
            requestedIds = conversationIds;
        }


        @Override
        protected void onPostExecute(Void result) {
            if (exception == null) {
                conversationAdapter.deleteConversations(requestedIds);
                conversationsForDelete.clear();
                changeDeleteMenuVisibility();
                Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                // If every loaded conversation was deleted, reload from the start so the next page
                // becomes visible.
                if (conversationAdapter.getConversations().size() == 0) {
                    refreshData();
                }
            } else {
                String message = TextUtils.isEmpty(exception.getMessage()) ? getString(R.string.OperationFailed) : exception.getMessage();
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
            pendingTasks.remove(this);
            if (onAsyncPostExecuteListener != null) {
                onAsyncPostExecuteListener.onPostExecute();
            }
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).refreshBadges();
            }
        }

        public void handleError(LanraVioNetworkException e) {
            ConversationsFragment.this.deleteSessions(e);
        }
    }

    private class GetMoreConversationsTask extends ConversationBusiness.GetMoreConversationsTask {

        GetMoreConversationsTask(String url) {
            super(url);
        }

        @Override
        protected void onPreExecute() {
            // Set here rather than when the task is created, and cleared in onPostExecute whether
            // or not the request succeeded, so a failed page does not block further paging.
            ConversationsFragment.this.isUpdating = true;
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ConversationList getMoreConversationResponse) {
            if (!checkNetworkException(getMoreConversationResponse, exception)) {
                super.onPostExecute(getMoreConversationResponse);
                // Appends in place to the list the adapter already holds, then advances the next
                // link, so the next scroll continues from this page.
                conversationList.setLinkNext(getMoreConversationResponse.getLinkNext());
                conversationList.getConversations().addAll(getMoreConversationResponse.getConversations());
                moreConversationsLoaded();
            }
            pendingTasks.remove(this);
            isUpdating = false;
        }

        public void handleError(LanraVioNetworkException e) {
            ConversationsFragment.this.deleteSessions(e);
        }
    }

    /**
     * Paging for the main list. isUpdating stops a second page request while one is in flight, and
     * a null next link means the last page has been reached.
     */
    InfiniteListViewScrollListener.EndListReachedListener endGridReachedListener = new InfiniteListViewScrollListener.EndListReachedListener() {
        @Override
        public void bottomReached() {
            if (!isUpdating) {
                if (conversationList != null) {
                    if (conversationList.getLinkNext() != null) {
                        GetMoreConversationsTask loadFriendsTask = new GetMoreConversationsTask(conversationList.getLinkNext());
                        pendingTasks.add(loadFriendsTask);
                        loadFriendsTask.execute();
                    }
                }
            }
        }

        @Override
        public void topReached() {

        }
    };


    /**
     * Paging for search results. It is guarded by isSearchLoading instead of isUpdating, so search
     * paging and main list loading do not block each other.
     */
    InfiniteListViewScrollListener.EndListReachedListener searchEndGridReachedListener = new InfiniteListViewScrollListener.EndListReachedListener() {
        @Override
        public void bottomReached() {
            if (!isSearchLoading) {
                if (searchNextUrl != null) {
                    searchLoadMore();
                }
            }
        }

        @Override
        public void topReached() {

        }
    };

    protected void moreConversationsLoaded() {
        conversationAdapter.notifyDataSetChanged();
        Log.d(getClass().getSimpleName(), "moreConversationsLoaded: size=" + conversationAdapter.getConversations().size());
    }


    private void refreshMessagesList() {
        LoadParticipants loadParticipants = new LoadParticipants();
        loadParticipants.execute();
        pendingTasks.add(loadParticipants);
    }

    /**
     * Participants must be fetched before conversations. The conversation task is started only
     * after participants arrive, so the adapters always receive participants together with, or
     * before, the list. On a network error the chain stops here.
     */
    private class LoadParticipants extends ConversationBusiness.LoadParticipants {
        @Override
        protected void onPostExecute(ConversationParticipants conversationParticipants) {
            super.onPostExecute(conversationParticipants);
            if (!checkNetworkException(conversationParticipants, exception)) {
                ConversationsFragment.this.conversationParticipants = conversationParticipants;
                LoadConversationsTask loadConversationsTask = new LoadConversationsTask();
                loadConversationsTask.execute();
                ConversationsFragment.this.pendingTasks.add(loadConversationsTask);
            }
        }

        public void handleError(LanraVioNetworkException e) {
            ConversationsFragment.this.deleteSessions(e);
        }
    }

    private class LoadConversationsTask extends ConversationBusiness.LoadConversationsTask {
        @Override
        protected void onPostExecute(ConversationList conversationList) {
            super.onPostExecute(conversationList);
            Log.d(getClass().getSimpleName(), "onPostExecute");
            // In this task checkNetworkException runs after super.onPostExecute. In the paging and
            // reload tasks it runs before it, so there the superclass hook is skipped on error.
            if (!checkNetworkException(conversationList, exception)) {
                progressBar.setVisibility(View.GONE);
                conversationsListView.setVisibility(View.VISIBLE);
                ConversationsFragment.this.conversationList = conversationList;
                conversationAdapter.setConversations(ConversationsFragment.this.conversationList);
                // The participants stored by LoadParticipants are passed to both adapters. The
                // search adapter needs them too, to render search results.
                conversationAdapter.setConversationParticipants(conversationParticipants);
                conversionsSearchAdapter.setConversationParticipants(conversationParticipants);
            }
            pendingTasks.remove(this);
            isUpdating = false;
        }

        public void handleError(LanraVioNetworkException e) {
            ConversationsFragment.this.deleteSessions(e);
        }

        @Override
        protected ConversationList doNetworkTask() throws Exception {
            return super.doNetworkTask();
        }
    }

    private class LoadTillConversationsTask extends ConversationBusiness.LoadTillConversationTask {

        public LoadTillConversationsTask(long index) {
            super(index);
        }

        @Override
        protected void onPreExecute() {
            isUpdating = true;
            super.onPreExecute();
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            ConversationsFragment.this.deleteSessions(e);
        }

        @Override
        protected void onPostExecute(ConversationList conversationList) {
            if (!checkNetworkException(conversationList, exception)) {
                super.onPostExecute(conversationList);
                ConversationsFragment.this.conversationList = conversationList;
                ConversationsFragment.this.conversationAdapter.setConversations(conversationList);
            }
            pendingTasks.remove(this);
            isUpdating = false;
        }
    }

    /**
     * Selects only conversations already loaded, not further pages. It iterates over a copy of the
     * list.
     */
    private void selectAllConversations() {
        if (conversationList != null) {
            conversationsForDelete.clear();
            for (Conversation conversation : new ArrayList<>(conversationList.getConversations())) {
                conversationsForDelete.add(conversation.getConversationId());
            }
        }
        conversationAdapter.setSelectedItems(conversationsForDelete);
        deleteButton.setVisibility(conversationsForDelete.size() > 0 ? View.VISIBLE : View.GONE);
        updateSelectedConversations();
    }

    private void onSearchTabSelected(SearchMode searchMode) {
        searchChildNickname.setSelected(false);
        searchSubject.setSelected(false);
        searchMessages.setSelected(false);
        switch (searchMode) {
            case CHILD_NICKNAME:
                searchChildNickname.setSelected(true);
                break;
            case SUBJECT:
                searchSubject.setSelected(true);
                break;
            case MESSAGES:
                searchMessages.setSelected(true);
                break;
        }
        this.searchMode = searchMode;
        if (searchEditText.getText().length() >= SEARCH_MIN_QUERY_LENGTH) {
            initLoadSearch();
        }
    }

    private void changeSearchMenuVisibility() {
        if (Mode.SEARCH.equals(mode)) {
            deleteIcon.setVisibility(View.GONE);
            // In search mode the delete icon is hidden, so the container's right margin that
            // reserves room for it drops to zero. It is restored to 40dp on exit.
            cancelSearch.setVisibility(View.VISIBLE);
            ((ViewGroup.MarginLayoutParams) searchViewContainer.getLayoutParams()).rightMargin = 0;
            // Every entry into search resets the tab to child nickname. Because that selection
            // re-runs the query whenever the field already holds at least SEARCH_MIN_QUERY_LENGTH
            // characters, entering search can start a request on its own.
            onSearchTabSelected(SearchMode.CHILD_NICKNAME);
            searchTabContainer.setVisibility(View.VISIBLE);
            conversationsListView.setVisibility(View.GONE);
            searchRecyclerView.setVisibility(View.VISIBLE);
        } else {
            hideKeyboard();
            searchEditText.clearFocus();
            deleteIcon.setVisibility(View.VISIBLE);
            cancelSearch.setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams) searchViewContainer.getLayoutParams()).rightMargin = (int) AppUtils.dpToPx(40);
            searchTabContainer.setVisibility(View.GONE);
            conversationsListView.setVisibility(View.VISIBLE);
            searchRecyclerView.setVisibility(View.GONE);
            searchErrorView.setVisibility(View.GONE);
        }
        // The mode flips only after the views are switched, so the branch above reads the mode
        // being left, not the one being entered. The focus listener therefore sets SEARCH and then
        // calls this method, which shows the search views and flips mode to NORMAL. Cancel sets
        // NORMAL and calls it, which hides them and flips mode to SEARCH. The value stored in mode
        // after a call is the opposite of what is on screen.
        if (Mode.SEARCH.equals(mode)) {
            mode = Mode.NORMAL;
        } else {
            mode = Mode.SEARCH;
        }
    }

    private void changeDeleteMenuVisibility() {
        if (Mode.DELETE.equals(mode)) {
            deleteIcon.setVisibility(View.VISIBLE);

            selectAllTv.setVisibility(View.GONE);
            selectedTv.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);

            conversationsListView.setSwipeDirection(1);
            searchViewContainer.setVisibility(View.VISIBLE);
        } else {
            updateSelectedConversations();
            deleteIcon.setVisibility(View.GONE);

            selectAllTv.setVisibility(View.VISIBLE);
            selectedTv.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(conversationsForDelete.size() > 0 ? View.VISIBLE : View.GONE);
            cancelButton.setVisibility(View.VISIBLE);

            // Swipe direction 1 enables the per-row swipe menu. This out-of-range value leaves
            // neither swipe direction matching, so rows cannot be swiped while conversations are
            // being selected for deletion.
            conversationsListView.setSwipeDirection(-100);
            searchViewContainer.setVisibility(View.GONE);
        }
        // Same pattern as the search toggle: the views follow the mode being left, and then the
        // mode flips. If this call came from normal mode, the screen enters deletion mode and mode
        // becomes DELETE before the adapter is told.
        if (Mode.DELETE.equals(mode)) {
            mode = Mode.NORMAL;
        } else {
            mode = Mode.DELETE;
        }
        conversationAdapter.setDeletionState(Mode.DELETE.equals(mode));
    }

    private void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Returns the id of the last loaded conversation, or null when nothing is loaded yet.
     * loadTillLast uses this id as the bound when reloading. For example, with three pages loaded
     * it refetches everything up to that id in one request instead of dropping back to the first
     * page.
     */
    private Long getLastConversationIndex() {
        if (conversationList != null && conversationList.getConversations() != null && !conversationList.getConversations().isEmpty()) {
            int conversationsCount = conversationList.getConversations().size();
            Long conversationId = conversationList.getConversations().get(conversationsCount - 1).getConversationId();
            return conversationId;
        }
        return null;
    }

    /**
     * With no conversations loaded yet, this does a full load: participants first, then the first
     * page. Otherwise it reloads up to the current last item, so the scroll depth the user reached
     * is kept after a push notification or an edit.
     */
    private void loadTillLast() {
        Long lastConversationIndex = getLastConversationIndex();
        Log.d(getClass().getSimpleName(), "loadTillLast: lastConversationIndex=" + lastConversationIndex);
        if (lastConversationIndex == null) {
            refreshMessagesList();
        } else {
            LoadTillConversationsTask loadTillConversationsTask = new LoadTillConversationsTask(lastConversationIndex);
            loadTillConversationsTask.execute();
            pendingTasks.add(loadTillConversationsTask);
        }
    }

    /**
     * The child nickname and subject tabs share one task type and differ only in the search mode
     * passed in. The messages tab uses a separate task that returns message hits. isSearchLoading
     * is set before the request starts so that scrolling cannot trigger a next-page load while the
     * first page is still in flight.
     */
    private void initLoadSearch() {
        searchErrorView.setVisibility(View.GONE);
        searchRecyclerView.setVisibility(View.VISIBLE);
        isSearchLoading = true;
        String query = searchEditText.getText().toString();
        NetworkAsyncTask<?> task = null;
        if (SearchMode.CHILD_NICKNAME.equals(searchMode)) {
            task = new LoadConversationsByQueryTask(query, searchMode);
        } else if (SearchMode.SUBJECT.equals(searchMode)) {
            task = new LoadConversationsByQueryTask(query, searchMode);
        } else if (SearchMode.MESSAGES.equals(searchMode)) {
            task = new LoadMessagesByQueryTask(query);
        }
        if (task != null) {
            pendingTasks.add(task);
            task.execute();
        }
    }

    private class LoadConversationsByQueryTask extends ConversationBusiness.LoadConversationsByQueryTask {
        public LoadConversationsByQueryTask(String query, SearchMode searchMode) {
            super(query, searchMode);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            ConversationsFragment.this.deleteSessions(e);
        }

        @Override
        protected void onPostExecute(ConversationList conversationList) {
            super.onPostExecute(conversationList);
            Log.d(getClass().getSimpleName(), "onPostExecute");
            if (!checkNetworkException(conversationList, exception)) {
                List<SearchConversation> searchConversations = new ArrayList<>();
                // 0: child nickname result, 1: subject result
                int type = -1;
                if (SearchMode.CHILD_NICKNAME.equals(searchMode)) {
                    type = 0;
                } else if (SearchMode.SUBJECT.equals(searchMode)) {
                    type = 1;
                }

                for (Conversation conversation : conversationList.getConversations()) {
                    searchConversations.add(toSearchConversation(conversation, type));
                }

                // An empty first page swaps the list for the "no results" text. The adapter is
                // still cleared, so stale results do not remain.
                if (searchConversations.isEmpty()) {
                    searchErrorView.setText(R.string.no_results_found);
                    searchRecyclerView.setVisibility(View.GONE);
                    searchErrorView.setVisibility(View.VISIBLE);
                }
                conversionsSearchAdapter.clearAndAddItems(searchConversations);
                searchNextUrl = conversationList.getLinkNext();
            }
            pendingTasks.remove(this);
            isSearchLoading = false;
        }
    }

    private class LoadMessagesByQueryTask extends ConversationBusiness.LoadConversationMessagesByQuery {
        public LoadMessagesByQueryTask(String query) {
            super(query);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            ConversationsFragment.this.deleteSessions(e);
        }

        @Override
        protected void onPostExecute(SearchMessage.Wrapper conversationList) {
            super.onPostExecute(conversationList);
            Log.d(getClass().getSimpleName(), "onPostExecute");
            if (!checkNetworkException(conversationList, exception)) {
                List<SearchMessage> searchMessages = new ArrayList<>(conversationList.getMessages());
                conversionsSearchAdapter.clearAndAddItems(searchMessages);
                searchNextUrl = conversationList.getLinkNext();

                if (searchMessages.isEmpty()) {
                    searchErrorView.setText(R.string.no_results_found);
                    searchRecyclerView.setVisibility(View.GONE);
                    searchErrorView.setVisibility(View.VISIBLE);
                }
            }
            pendingTasks.remove(this);
            isSearchLoading = false;
        }
    }

    private class LoadConversationsByQueryTaskNext extends ConversationBusiness.LoadConversationsByQueryTaskNext {
        public LoadConversationsByQueryTaskNext(String url, SearchMode searchMode) {
            super(url, searchMode);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            ConversationsFragment.this.deleteSessions(e);
        }

        @Override
        protected void onPostExecute(ConversationList conversationList) {
            super.onPostExecute(conversationList);
            Log.d(getClass().getSimpleName(), "onPostExecute");
            if (!checkNetworkException(conversationList, exception)) {
                List<SearchConversation> searchConversations = new ArrayList<>();
                int type = -1;
                if (SearchMode.CHILD_NICKNAME.equals(searchMode)) {
                    type = 0;
                } else if (SearchMode.SUBJECT.equals(searchMode)) {
                    type = 1;
                }
                for (Conversation conversation : conversationList.getConversations()) {
                    searchConversations.add(toSearchConversation(conversation, type));
                }
                // Next pages append rather than replace, and never show the empty-result message.
                conversionsSearchAdapter.addItems(searchConversations);
                searchNextUrl = conversationList.getLinkNext();
            }
            pendingTasks.remove(this);
            isSearchLoading = false;
        }
    }

    private class LoadMessagesByQueryTaskNext extends ConversationBusiness.LoadConversationMessagesByQueryNext {
        public LoadMessagesByQueryTaskNext(String query) {
            super(query);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            ConversationsFragment.this.deleteSessions(e);
        }

        @Override
        protected void onPostExecute(SearchMessage.Wrapper conversationList) {
            super.onPostExecute(conversationList);
            Log.d(getClass().getSimpleName(), "onPostExecute");
            if (!checkNetworkException(conversationList, exception)) {
                List<SearchMessage> searchMessages = new ArrayList<>(conversationList.getMessages());
                conversionsSearchAdapter.addItems(searchMessages);
                searchNextUrl = conversationList.getLinkNext();
            }
            pendingTasks.remove(this);
            isSearchLoading = false;
        }
    }

    private void searchLoadMore() {
        isSearchLoading = true;
        Log.d(getClass().getSimpleName(), "searchLoadMore: url=" + searchNextUrl);
        NetworkAsyncTask<?> task = null;
        if (SearchMode.CHILD_NICKNAME.equals(searchMode)) {
            task = new LoadConversationsByQueryTaskNext(searchNextUrl, searchMode);
        } else if (SearchMode.SUBJECT.equals(searchMode)) {
            task = new LoadConversationsByQueryTaskNext(searchNextUrl, searchMode);
        } else if (SearchMode.MESSAGES.equals(searchMode)) {
            task = new LoadMessagesByQueryTaskNext(searchNextUrl);
        }
        if (task != null) {
            pendingTasks.add(task);
            task.execute();
        }
    }

    /**
     * Index 0 is the delete item and index 1 is mark-unread, matching the order in
     * createSwipeMenu. The delete item hides the row locally before the request finishes.
     */
    private boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        menu.getViewType();
        Conversation item = conversationAdapter.getItem(position);
        if (index == 0) {
            conversationAdapter.hideConversation(item);
            HideConversationTask hideConversationTask = new HideConversationTask(item.getConversationId());
            hideConversationTask.execute();
            pendingTasks.add(hideConversationTask);
        } else {
            MarkConversationUnreadTask markConversationUnreadTask = new MarkConversationUnreadTask(item);
            markConversationUnreadTask.execute();
            pendingTasks.add(markConversationUnreadTask);
        }
        return true;
    }

    private class HideConversationTask extends ConversationBusiness.DeleteConversation {
        HideConversationTask(long conversationId) {
            super(conversationId);
        }

        @Override
        protected void onPostExecute(Void flag) {
            if (exception != null) {
                super.onPostExecute(flag);
                Toast.makeText(getActivity(), getString(R.string.OperationFailed), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                // After a successful hide, reload up to the last item so the list matches the
                // server.
                loadTillLast();
            }
            pendingTasks.remove(this);
            if (onAsyncPostExecuteListener != null) {
                onAsyncPostExecuteListener.onPostExecute();
            }
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).refreshBadges();
            }
        }

        public void handleError(LanraVioNetworkException e) {
            ConversationsFragment.this.deleteSessions(e);
        }
    }

    private class MarkConversationUnreadTask extends ConversationBusiness.MarkConversationUnread {
        MarkConversationUnreadTask(Conversation conversation) {
            super(conversation);
        }

        @Override
        protected ConversationPatchResponse doNetworkTask() throws Exception {
            return super.doNetworkTask();
        }

        @Override
        protected void onPostExecute(ConversationPatchResponse flag) {
            if (exception != null) {
                Toast.makeText(getActivity(), TextUtils.isEmpty(exception.getMessage()) ? getString(R.string.OperationFailed) : exception.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                loadTillLast();
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).refreshBadges();
                }
            }
            pendingTasks.remove(this);
            if (onAsyncPostExecuteListener != null) {
                onAsyncPostExecuteListener.onPostExecute();
            }
        }

        public void handleError(LanraVioNetworkException e) {
            ConversationsFragment.this.deleteSessions(e);
        }
    }

    @Override
    public abstract void deleteSessions(LanraVioNetworkException e);

    /**
     * Both items are 90dp wide. The delete icon is rescaled to the dimension resources because the
     * source bitmap's own size is not used.
     */
    private void createSwipeMenu(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
        Objects.requireNonNull(getContext());
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getContext().getResources().getDisplayMetrics());
        deleteItem.setWidth(width);
        Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_delete_kindieblue)).getBitmap();
        Drawable drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bm,
                getContext().getResources().getDimensionPixelSize(R.dimen.message_delete_icon_width),
                getContext().getResources().getDimensionPixelSize(R.dimen.message_delete_icon_height), false));
        deleteItem.setIcon(drawable);
        menu.addMenuItem(deleteItem);

        SwipeMenuItem readItem = new SwipeMenuItem(getActivity());
        readItem.setWidth(width);
        readItem.setTitle(R.string.MarkUnread);
        readItem.setTitleSize(18);
        readItem.setTitleColor(ContextCompat.getColor(getContext(), R.color.black));
        int light_grey = R.color.grey;
        readItem.setBackground(light_grey);
        menu.addMenuItem(readItem);
    }

    private SearchConversation toSearchConversation(Conversation conversation, int type) {
        SearchConversation result = new SearchConversation(
                conversation.getConversationId(),
                conversation.getSubject(),
                conversation.isClosed(),
                conversation.getLastMessageCreated(),
                conversation.getUnreadMessages(),
                conversation.getLastMessageIndex(),
                conversation.getMembers(),
                conversation.getCreator(),
                conversation.getConversationType(),
                conversation.isToggleSetOff(),
                conversation.isDeserted());
        result.setType(type);
        return result;
    }

    /**
     * Children who share the same sorted list of guardians are grouped into one entry such as
     * "Anna, Ben(Guardian A, Guardian B)". Sorting makes equal guardian sets equal list keys. A
     * child whose guardian list is empty is shown as the deleted-user text with no guardian part.
     * Each entry and each teacher ends with ", ", so the result keeps a trailing separator.
     * Teachers are listed only when there are no children, and the current user is skipped.
     */
    @Override
    public SpannableStringBuilder getNotGroupChatParticipants(Context context, Conversation.Members members, List<ConversationTeacher> teachers, List<ConversationChildren> childrenList, long mySelfParticipantId, ConversationType conversationType) {

        SpannableStringBuilder participants = new SpannableStringBuilder();
        Map<List<ConversationGuardian>, List<ConversationChildren>> guardianSelectedChildrenMap = new HashMap<>();
        for (ConversationChildren conversationChildren : childrenList) {
            List<ConversationGuardian> filteredGuardians = ConversationType.filterGuardiansByConversation(members, conversationChildren);
            Collections.sort(filteredGuardians);
            List<ConversationChildren> conversationChildren1 = guardianSelectedChildrenMap.get(filteredGuardians);
            if (conversationChildren1 == null) {
                conversationChildren1 = new ArrayList<>();
                guardianSelectedChildrenMap.put(filteredGuardians, conversationChildren1);
            }
            conversationChildren1.add(conversationChildren);
        }
        for (List<ConversationGuardian> conversationGuardians : guardianSelectedChildrenMap.keySet()) {
            List<String> childrenNames = new ArrayList<>();
            for (ConversationChildren children : guardianSelectedChildrenMap.get(conversationGuardians)) {
                // A null child stands for a removed participant and is shown as the deleted-user
                // text.
                if (children == null) {
                    childrenNames.add(context.getString(R.string.deleted_user));
                } else {
                    childrenNames.add(children.getName());
                }
            }
            String childrenNicknames = TextUtils.join(", ", childrenNames);
            SpannableString childrenNicknameSpannable = new SpannableString(childrenNicknames);
            childrenNicknameSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, childrenNicknameSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            List<String> guardianNames = new ArrayList<>();
            for (ConversationGuardian guardian : conversationGuardians) {
                guardianNames.add(guardian.getName());
            }
            SpannableString guardianSpannable;
            if (guardianNames.isEmpty()) {
                guardianSpannable = new SpannableString("");
                childrenNicknameSpannable = new SpannableString(context.getString(R.string.deleted_user));
            } else {
                List<String> nonEmptyNames = new ArrayList<>();
                for (String guardianName : guardianNames) {
                    if (!TextUtils.isEmpty(guardianName)) {
                        nonEmptyNames.add(guardianName);
                    }
                }
                if (nonEmptyNames.isEmpty()) {
                    guardianSpannable = new SpannableString("");
                } else {
                    guardianSpannable = new SpannableString("(" + TextUtils.join(", ", nonEmptyNames) + ")");
                }
            }
            guardianSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.grey)), 0, guardianSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            participants.append(childrenNicknameSpannable).append(guardianSpannable).append(", ");
        }
        if (childrenList.isEmpty()) {
            for (ConversationTeacher teacher : teachers) {
                if (teacher != null) {
                    if (teacher.getParticipantId() == mySelfParticipantId) {
                        continue;
                    }
                    participants.append(teacher.getName()).append(", ");
                } else {
                    participants.append(context.getString(R.string.deleted_user)).append(", ");
                }
            }
        }
        return participants;
    }

    protected List<String> getTeacherAvatars(long mySelfParticipantId, List<ConversationTeacher> teachers) {
        List<String> teacherAvatars = new ArrayList<>();
        for (ConversationTeacher teacher : teachers) {
            if (teacher == null) {
                continue;
            }
            if (mySelfParticipantId != teacher.getParticipantId()) {
                teacherAvatars.add(teacher.getProfilePicture().getUrl());
            }
        }
        return teacherAvatars;
    }

    protected List<String> getChildrenAvatarUrls(List<ConversationChildren> childrenList) {
        List<String> childrenAvatars = new ArrayList<>();
        for (ConversationChildren child : childrenList) {
            if (child == null) {
                continue;
            }
            childrenAvatars.add(child.getProfilePicture().getUrl());
        }
        return childrenAvatars;
    }

    @Override
    public List<String> getAvatars(List<ConversationTeacher> teachers, List<ConversationChildren> childrenList, long mySelfParticipantId) {
        List<String> avatarUrls;

        // With children present, only child avatars are shown. Otherwise teacher avatars are
        // shown, excluding the current user and skipping null entries.
        if (childrenList.isEmpty()) {
            avatarUrls = getTeacherAvatars(mySelfParticipantId, teachers);
        } else {
            avatarUrls = getChildrenAvatarUrls(childrenList);
        }
        return avatarUrls;
    }

    public enum Mode {NORMAL, DELETE, SEARCH}

    public abstract ConversionsSearchAdapter getConversionsSearchAdapter();

    public interface OnAsyncPostExecuteListener {
        void onPostExecute();
    }

    protected ConversationParticipants getConversationParticipants() {
        return conversationParticipants;
    }
}
