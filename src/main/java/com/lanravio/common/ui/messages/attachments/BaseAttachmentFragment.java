/*
 * Loads a conversation's messages page by page and shows the attachments a subclass accepts in a
 * RecyclerView, grouped under date header rows. onCreateView reads the conversation id and wires
 * in the subclass's layout manager and adapter. onViewCreated starts the first load, and scrolling
 * near the end requests the next page through the last wrapper's next link. Each finished load
 * rebuilds the whole item list from every message loaded so far, so the adapter holds DateTime
 * headers mixed with Attachment items. isLoading and hasMoreMessages decide whether another page
 * may be requested.
 */
package com.lanravio.common.ui.messages.attachments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.R;
import com.lanravio.common.business.ConversationBusiness;
import com.lanravio.common.components.TextViewCustom;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.pojo.Attachment;
import com.lanravio.common.pojo.Message;
import com.lanravio.common.pojo.MessagesWrapper;
import com.lanravio.common.ui.InfiniteListViewScrollListener;
import com.lanravio.common.ui.OnEndRecyclerListener;
import com.lanravio.common.ui.base.BaseListAdapter;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.common.utils.AppUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Subclasses supply the adapter, the layout manager and the attachment filter; the item list their
 * adapter receives mixes DateTime header objects with Attachment objects.
 */
public abstract class BaseAttachmentFragment extends Fragment {

    /**
     * Argument key for the conversation id; a missing value reads as 0.
     */
    protected static final String KEY_CONVERSATION_ID = "KEY_CONVERSATION_ID";

    protected BaseListAdapter adapter;
    private RecyclerView recyclerView;

    protected CompositeDisposable disposable = new CompositeDisposable();

    private long conversationId;
    /**
     * Starts true so no page request fires before the first load finishes; each successful load
     * clears it in onPostExecute.
     */
    protected boolean isLoading = true;
    /**
     * Set to false once a further page comes back with no messages, which stops further page
     * requests.
     */
    protected boolean hasMoreMessages = true;
    /**
     * Last page received; its next link is the URL of the following page, and a null link also
     * stops paging.
     */
    private MessagesWrapper lastLoadedWrapper;

    private OnEndRecyclerListener mOnEndRecyclerListener;

    /**
     * Called when the end of the list is near; it requests the next page only when no load is
     * running, paging has not run out and a next link exists.
     */
    InfiniteListViewScrollListener.EndListReachedListener topGridReachedListener = new InfiniteListViewScrollListener.EndListReachedListener() {
        @Override
        public void bottomReached() {
            boolean hasNextLink = lastLoadedWrapper != null && lastLoadedWrapper.getLinkNext() != null;
            Log.d(BaseAttachmentFragment.this.getClass().getSimpleName(), "bottomReached: isLoading=" + isLoading + ", hasMoreMessages=" + hasMoreMessages + ", nextLinkAvailable=" + hasNextLink);
            if (!isLoading && hasMoreMessages && hasNextLink) {
                loadMoreMessages();
            }
        }

        @Override
        public void topReached() {

        }
    };

    /**
     * Every message from the first page onward; each further page is appended, and the whole item
     * list is rebuilt from it.
     */
    private List<Message> loadedMessages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, null);
        conversationId = getArguments().getLong(KEY_CONVERSATION_ID, 0);
        recyclerView = view.findViewById(R.id.recyclerView);

        // The layout manager and adapter come from the subclass; the adapter is kept in the field
        // so the load tasks can replace its items.
        recyclerView.setLayoutManager(createLayoutManager());
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        // Forwards the scroll listener's load-more signal to the same guarded check used for the
        // end of the list.
        mOnEndRecyclerListener = new OnEndRecyclerListener() {
            @Override
            protected void onNeedLoadMore() {
                BaseAttachmentFragment.this.topGridReachedListener.bottomReached();
            }
        };
        recyclerView.addOnScrollListener(mOnEndRecyclerListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested only after the view exists, because its result writes into
        // the adapter and the recycler view.
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the host activity's title view with the attachments caption; the activity layout
        // must contain titleTv.
        TextViewCustom textViewCustom = getActivity().findViewById(R.id.titleTv);
        textViewCustom.setVisibility(View.VISIBLE);
        textViewCustom.setText(R.string.view_attachments);
    }

    public void refreshData() {
        // Resetting both flags blocks paging until the fresh first page arrives, and lets paging
        // resume after that.
        isLoading = true;
        hasMoreMessages = true;
        new LoadMessagesAsyncTask(conversationId).execute();
    }

    private void loadMoreMessages() {
        // Blocks another request while this page is in flight; lastLoadedWrapper is non-null here
        // because bottomReached checks its next link first.
        isLoading = true;
        new LoadMoreMessagesAsyncTask(lastLoadedWrapper.getLinkNext()).execute();
    }

    /**
     * Hook for subclasses; by default a load counts as failed only when its result is null.
     */
    protected boolean checkNetworkException(Object result, LanraVioNetworkException e) {
        return result == null;
    }

    /**
     * Hook called with the network error from either load task; it does nothing by default.
     */
    protected void deleteSessions(LanraVioNetworkException e) {

    }

    public abstract BaseListAdapter createAdapter();

    public abstract RecyclerView.LayoutManager createLayoutManager();

    /**
     * Decides which attachments appear; a message with no attachment passing the filter adds
     * nothing to the list, not even a date header.
     */
    public abstract boolean matchAttachment(Attachment attachment);

    /**
     * Loads the first page for the conversation id and replaces all of the adapter's items.
     */
    private class LoadMessagesAsyncTask extends ConversationBusiness.LoadConversationMessages {

        LoadMessagesAsyncTask(long conversationId) {
            super(conversationId);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }

        @Override
        protected void onPostExecute(MessagesWrapper wrapper) {
            // exception is the error kept by the load base class; on a failed result the method
            // returns before touching the list or the flags.
            if (checkNetworkException(wrapper, exception))
                return;
            // A fresh list drops messages from any earlier refresh before the first page is added.
            loadedMessages = new ArrayList<>();
            loadedMessages.addAll(wrapper.getMessages());

            List<Object> mediaList = new ArrayList<>();
            List<Date> dates = new ArrayList<>();
            // Deleted messages are skipped. A DateTime header goes in before the first matching
            // attachment of each truncated date. For example, two matching attachments whose
            // messages truncate to the same date give header, attachment, attachment. A later
            // attachment whose date was already seen gets no new header, even if other dates came
            // in between.
            for (Message message : loadedMessages) {
                if (message.isDeleted()) {
                    continue;
                }
                List<Attachment> attachments = message.getAttachments();
                for (Attachment attachment : attachments) {
                    if (matchAttachment(attachment)) {
                        DateTime dt = DateTime.parse(message.getCreated());
                        Date date = AppUtils.removeDaysHoursMinutesSeconds(dt.toDate());
                        if (!dates.contains(date)) {
                            dates.add(date);
                            mediaList.add(dt);
                        }
                        mediaList.add(attachment);
                    }
                }
            }

            adapter.cleanItems();
            adapter.setItems(mediaList);

            lastLoadedWrapper = wrapper;
            isLoading = false;
            // Posted so the check runs after the recycler view lays out the new items; if they do
            // not fill the view to the end, the next page is requested.
            recyclerView.post(() -> mOnEndRecyclerListener.checkIsNeedLoadMore(recyclerView));
        }

    }

    /**
     * Loads the page at a next link URL, appends its messages and rebuilds the whole item list.
     */
    private class LoadMoreMessagesAsyncTask extends ConversationBusiness.LoadConversationMoreMessagesByUrl {

        public LoadMoreMessagesAsyncTask(String url) {
            super(url);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }

        @Override
        protected void onPostExecute(MessagesWrapper messagesWrapper) {
            super.onPostExecute(messagesWrapper);
            if (checkNetworkException(messagesWrapper, exception))
                return;
            // The new page is appended, and the list below is rebuilt from all loaded messages,
            // not just this page, with the same header rule as the first load.
            loadedMessages.addAll(messagesWrapper.getMessages());

            List<Object> mediaList = new ArrayList<>();
            List<Date> dates = new ArrayList<>();
            for (Message message : loadedMessages) {
                if (message.isDeleted()) {
                    continue;
                }
                List<Attachment> attachments = message.getAttachments();
                for (Attachment attachment : attachments) {
                    if (matchAttachment(attachment)) {
                        DateTime dt = DateTime.parse(message.getCreated());
                        Date date = AppUtils.removeDaysHoursMinutesSeconds(dt.toDate());
                        if (!dates.contains(date)) {
                            dates.add(date);
                            mediaList.add(dt);
                        }
                        mediaList.add(attachment);
                    }
                }
            }

            adapter.cleanItems();
            adapter.setItems(mediaList);

            lastLoadedWrapper = messagesWrapper;
            // An empty page ends paging even when its wrapper still carries a next link.
            hasMoreMessages = !messagesWrapper.getMessages().isEmpty();
            isLoading = false;
            recyclerView.post(() -> mOnEndRecyclerListener.checkIsNeedLoadMore(recyclerView));
        }

    }

    /**
     * Binds a DateTime header item to the date text view; subclass adapters create it for header
     * rows.
     */
    protected class DateViewHolder extends BaseViewHolder<Object> {

        private TextView tvDate;

        public DateViewHolder(View view) {
            super(view);
            tvDate = view.findViewById(R.id.date);
        }

        @Override
        public void bind(Object item, int position) {
            DateTime dt = (DateTime) item;
            tvDate.setText(getPrettyFormattedDate(dt));
        }

        /**
         * Only the instant's milliseconds reach the formatter, and print(long) renders them in the
         * formatter's zone, which is Joda's default zone. The output is the full month name
         * followed by a four-digit year.
         */
        private String getPrettyFormattedDate(DateTime dt) {
            Date date = dt.toDateTime(DateTimeZone.UTC).toDate();
            long datetime = date.getTime();

            DateTimeFormatter fmt = DateTimeFormat.forPattern("MMMM yyyy");
            String str = fmt.print(datetime);

            return str;
        }

    }

}
