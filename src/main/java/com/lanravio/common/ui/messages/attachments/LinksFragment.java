/*
 * Lists the links for one conversation. It fetches the first page of messages, then follows each
 * page's next link until none is left, rebuilding the whole list after every page from all
 * messages gathered so far. Each non-deleted message's text is scanned for web URLs, and the first
 * link of a new calendar day is preceded by a DateTime header. isLoading stays true from
 * refreshData until the last page has arrived.
 */
package com.lanravio.common.ui.messages.attachments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.R;
import com.lanravio.common.business.ConversationBusiness;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.pojo.Attachment;
import com.lanravio.common.pojo.Message;
import com.lanravio.common.pojo.MessagesWrapper;
import com.lanravio.common.ui.base.BaseListAdapter;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.common.utils.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Links tab: the web links found in the texts of a conversation's messages, under a header per
 * day. A tap opens the link, a long press copies it. Links are sparse, so every page of messages
 * is loaded in turn instead of waiting for the list to be scrolled.
 */
public class LinksFragment extends BaseAttachmentFragment implements LinkListener {

    /**
     * Holds every message fetched since the last refreshData, in page order. It is cleared on
     * refresh so a reload does not list links twice.
     */
    private final List<Message> loadedMessages = new ArrayList<>();

    public static LinksFragment newInstance(Long conversationId) {
        LinksFragment linksFragment = new LinksFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_CONVERSATION_ID, conversationId);
        linksFragment.setArguments(bundle);
        return linksFragment;
    }

    @Override
    public void refreshData() {
        isLoading = true;
        loadedMessages.clear();
        // The id falls back to 0 when the arguments lack it. Later pages are chained from this
        // task's result in onPageLoaded.
        new LoadLinksAsyncTask(getArguments().getLong(KEY_CONVERSATION_ID, 0)).execute();
    }

    @Override
    public BaseListAdapter createAdapter() {
        LinkAdapter linkAdapter = new LinkAdapter(this);
        linkAdapter.setOnItemClickListener(itemClick -> {
            // Header rows hold a DateTime, so only link rows react to a tap.
            if (itemClick.getItem() instanceof String) {
                openLink((String) itemClick.getItem());
            }
        });
        return linkAdapter;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Links come from message texts, not from attachments.
     */
    @Override
    public boolean matchAttachment(Attachment attachment) {
        return false;
    }

    @Override
    public void onLinkLongClick(String url, int position) {
        AppUtils.copyToClipboard(getContext(), url);
        Toast.makeText(getContext(), R.string.link_copied, Toast.LENGTH_SHORT).show();
    }

    private void openLink(String url) {
        try {
            // ACTION_VIEW lets the system pick an app for the URL; when none can handle it, the
            // exception becomes a toast.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), getString(R.string.no_application_found, url), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same link detection as the message bubbles (Linkify web URLs), so a link shown
     * there is listed here with the same address.
     */
    private static List<String> findLinks(String text) {
        List<String> links = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return links;
        }
        SpannableString spannable = new SpannableString(text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            links.add(span.getURL());
        }
        return links;
    }

    private void onPageLoaded(MessagesWrapper wrapper) {
        // The list is rebuilt from all loaded messages instead of appending the new page, so a day
        // already seen in earlier pages keeps its single header.
        loadedMessages.addAll(wrapper.getMessages());

        List<Object> linkList = new ArrayList<>();
        List<Date> dates = new ArrayList<>();
        for (Message message : loadedMessages) {
            if (message.isDeleted()) {
                continue;
            }
            for (String link : findLinks(message.getText())) {
                // Messages are grouped by the day they were created. For example, links at 09:00
                // and 17:30 on one date share one header, which holds the first one's DateTime. A
                // day gets a header only when a link is found, so days without links show nothing.
                DateTime dt = DateTime.parse(message.getCreated());
                Date date = AppUtils.removeDaysHoursMinutesSeconds(dt.toDate());
                if (!dates.contains(date)) {
                    dates.add(date);
                    linkList.add(dt);
                }
                linkList.add(link);
            }
        }
        adapter.setItems(linkList);

        // Another page is fetched while the server gives a next link and the page just read was
        // not empty; an empty page ends the chain even when a next link is present.
        if (wrapper.getLinkNext() != null && !wrapper.getMessages().isEmpty()) {
            new LoadMoreLinksAsyncTask(wrapper.getLinkNext()).execute();
        } else {
            isLoading = false;
        }
    }

    private class LoadLinksAsyncTask extends ConversationBusiness.LoadConversationMessages {

        LoadLinksAsyncTask(long conversationId) {
            super(conversationId);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }

        @Override
        protected void onPostExecute(MessagesWrapper wrapper) {
            super.onPostExecute(wrapper);
            // A page is used only while the fragment is attached, since onPageLoaded touches its
            // adapter.
            if (!checkNetworkException(wrapper, exception) && isAdded()) {
                onPageLoaded(wrapper);
            }
        }
    }

    private class LoadMoreLinksAsyncTask extends ConversationBusiness.LoadConversationMoreMessagesByUrl {

        LoadMoreLinksAsyncTask(String url) {
            super(url);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }

        @Override
        protected void onPostExecute(MessagesWrapper wrapper) {
            super.onPostExecute(wrapper);
            if (!checkNetworkException(wrapper, exception) && isAdded()) {
                onPageLoaded(wrapper);
            }
        }
    }

    private class LinkAdapter extends BaseListAdapter<Object> {

        private static final int TYPE_DATE = 0;
        private static final int TYPE_LINK = 1;

        private final LinkListener listener;

        LinkAdapter(LinkListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemViewType(int position) {
            // Any item that is not a DateTime is treated as a link, matching the two kinds of item
            // onPageLoaded adds.
            return getItemByPos(position) instanceof DateTime ? TYPE_DATE : TYPE_LINK;
        }

        @Override
        public BaseViewHolder<Object> onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_DATE) {
                return new DateViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_date_attachments, parent, false));
            }
            return new LinkViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_link, parent, false));
        }

        private class LinkViewHolder extends BaseViewHolder<Object> {

            private final TextView tvLink;

            LinkViewHolder(View view) {
                super(view);
                tvLink = (TextView) view.findViewById(R.id.link);
            }

            @Override
            public void bind(Object item, int position) {
                // The cast holds because onPageLoaded adds only Strings besides the DateTime
                // headers.
                String url = (String) item;
                tvLink.setText(url);
                // The listener is reset on every bind, so a recycled row copies the URL it now
                // shows.
                itemView.setOnLongClickListener(v -> {
                    listener.onLinkLongClick(url, position);
                    return true;
                });
            }
        }
    }
}
