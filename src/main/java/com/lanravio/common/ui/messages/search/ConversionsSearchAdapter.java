package com.lanravio.common.ui.messages.search;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanravio.common.InfoProvider;
import com.lanravio.common.R;
import com.lanravio.common.pojo.Conversation;
import com.lanravio.common.pojo.ConversationChildren;
import com.lanravio.common.pojo.ConversationGuardian;
import com.lanravio.common.pojo.ConversationParticipants;
import com.lanravio.common.pojo.ConversationTeacher;
import com.lanravio.common.pojo.ConversationType;
import com.lanravio.common.pojo.SearchConversation;
import com.lanravio.common.pojo.SearchMessage;
import com.lanravio.common.ui.messages.AdapterInfoProvider;
import com.lanravio.common.ui.messages.ChildrenAvatarsAdapter;
import com.lanravio.common.utils.GlideUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * Adapter for search results that mixes three row kinds in one list: conversations matched by
 * child nickname, conversations matched by subject, and individual messages. The row kind comes
 * from SearchItem.getType().
 */
public class ConversionsSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<SearchItem> mItems = new ArrayList<>();
    private final InfoProvider infoProvider;
    private final AdapterInfoProvider adapterInfoProvider;
    private final SearchItemListener searchItemListener;
    /**
     * Shared by every row when teachers and children are resolved. Set it before binding, since
     * each bind reads it.
     */
    private ConversationParticipants conversationParticipants;
    /**
     * The current search term. Each bind uses it for a case-insensitive highlight, and message
     * rows also use it to pick where the preview starts. Null or empty turns highlighting off.
     */
    private String query;

    public ConversionsSearchAdapter(final InfoProvider infoProvider, final AdapterInfoProvider adapterInfoProvider, final SearchItemListener searchItemListener) {
        this.infoProvider = infoProvider;
        this.adapterInfoProvider = adapterInfoProvider;
        this.searchItemListener = searchItemListener;
    }

    public void setConversationParticipants(final ConversationParticipants conversationParticipants) {
        this.conversationParticipants = conversationParticipants;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here must be one of the SearchItem TYPE_ constants, or
        // onCreateViewHolder has no case for it.
        return getItem(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case SearchItem.TYPE_SUBJECT: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_search_subject, parent, false);
                return new SubjectViewHolder(view);
            }
            case SearchItem.TYPE_MESSAGE: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_search_message, parent, false);
                return new MessageViewHolder(view);
            }
            case SearchItem.TYPE_CHILD_NICKNAME: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_search_child_nickname, parent, false);
                return new ChildNameViewHolder(view);
            }
            // An unknown type gives a null holder. RecyclerView does not accept that, so every
            // SearchItem must report a listed type.
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each cast relies on the type pairing: nickname and subject rows hold SearchConversation
        // items, and message rows hold SearchMessage items. If a type is mapped to the wrong
        // class, this cast throws.
        if (holder instanceof ChildNameViewHolder) bindChildName((ChildNameViewHolder) holder, (SearchConversation) getItem(position), position);
        else if (holder instanceof SubjectViewHolder) bindGroupChat((SubjectViewHolder) holder, (SearchConversation) getItem(position), position);
        else if (holder instanceof MessageViewHolder) bindMessage((MessageViewHolder) holder, (SearchMessage) getItem(position), position);
    }

    private void bindMessage(final MessageViewHolder holder, final SearchMessage message, final int position) {
        holder.bind(message, position);
    }

    private void bindGroupChat(final SubjectViewHolder holder, final SearchConversation conversation, final int position) {
        holder.bind(conversation, position);
    }

    private void bindChildName(final ChildNameViewHolder holder, final SearchConversation conversation, final int position) {
        holder.bind(conversation, position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private SearchItem getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Replaces the whole list with a single notifyDataSetChanged, raised by addItems.
     */
    public void clearAndAddItems(List<? extends SearchItem> items) {
        mItems.clear();
        addItems(items);
    }

    public void addItems(List<? extends SearchItem> items) {
        // Appends without removing duplicates, then redraws the whole list.
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns a time for today, a short weekday name for the past week, and a day/month/year date
     * for anything older. For example, a message from three days ago shows as "Mon".
     */
    private String getPrettyFormattedDate(final DateTime date) {
        LocalDate today = new LocalDate();
        LocalDate conversationDate = date.toLocalDate();
        // Both printed patterns use this UTC instant and the formatter's default zone, while the
        // today and weekday checks use the date's own local day.
        long timeInMillis = date.toDateTime(DateTimeZone.UTC).toDate().getTime();
        if (conversationDate.equals(today)) {
            return DateTimeFormat.forPattern("hh:mm a").print(timeInMillis);
        } else if (today.minusWeeks(1).compareTo(conversationDate) < 0) {
            return conversationDate.dayOfWeek().getAsShortText();
        } else {
            return DateTimeFormat.forPattern("dd/MM/yy").print(timeInMillis);
        }
    }

    /**
     * Row for a conversation matched by subject. It is reused for different conversations, so
     * every view it touches is reset on every bind.
     */
    class SubjectViewHolder extends RecyclerView.ViewHolder {

        private final ViewGroup container;
        private final TextView lastDate;
        private final TextView subject;
        private final TextView parties;
        private final ImageView partyPicture;
        private final RecyclerView rvChildren;
        private final TextView counterItem;
        private final ImageView checkmarkIcon;
        private final TextView partyCount;
        private final View partyGroup;

        public SubjectViewHolder(final View view) {
            super(view);
            container = view.findViewById(R.id.item_container);
            lastDate = view.findViewById(R.id.lastMessageDate);
            subject = view.findViewById(R.id.subject);
            parties = view.findViewById(R.id.parties);
            partyPicture = view.findViewById(R.id.partyPicture);
            rvChildren = view.findViewById(R.id.rv_children);
            counterItem = view.findViewById(R.id.counteritem);
            checkmarkIcon = view.findViewById(R.id.checkmarkIcon);
            partyCount = view.findViewById(R.id.partyCount);
            partyGroup = view.findViewById(R.id.partyGroup);
        }

        void bind(final Conversation conversation, final int position) {
            final Context context = itemView.getContext();
            int rowResource;
            // Rows alternate white and light grey, based on adapter position.
            if (position % 2 == 0) {
                rowResource = R.color.white;
            } else {
                rowResource = R.color.lightGreyBg;
            }
            container.setBackgroundColor(context.getResources().getColor(rowResource));

            subject.setText(conversation.getSubject());
            DateTime dt = DateTime.parse(conversation.getLastMessageCreated());
            lastDate.setText(getPrettyFormattedDate(dt));
            final SpannableStringBuilder strBuilder = new SpannableStringBuilder();

            final List<ConversationTeacher> teacherDataSource = ConversationType.findTeachers(infoProvider, conversation.getMembers(), conversationParticipants);
            try {
                // Sort failures are logged and ignored, so the row still binds with the list in
                // its unsorted order.
                Collections.sort(teacherDataSource);
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<ConversationChildren> childDataSource = ConversationType.findChildren(infoProvider, conversation.getMembers(), conversationParticipants);
            try {
                Collections.sort(childDataSource);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ConversationType conversationType = conversation.getConversationType();
            final long currentUserId = infoProvider.getCurrentUserId();

            // Group chats show the subject and a participant count. Any other type shows the
            // participant names and avatars.
            if (!ConversationType.GROUP.equals(conversationType)) {
                strBuilder.append(adapterInfoProvider.getNotGroupChatParticipants(context, conversation.getMembers(), teacherDataSource, childDataSource, currentUserId, conversation.getConversationType()));
                subject.setVisibility(View.VISIBLE);
                List<String> childAvatarUrls = adapterInfoProvider.getAvatars(teacherDataSource, childDataSource, currentUserId);
                Collections.sort(childAvatarUrls);
                String firstChild = null;
                // The first avatar after sorting becomes the main picture, and the rest go to the
                // horizontal strip. With one URL, the strip is hidden.
                if (!childAvatarUrls.isEmpty()) {
                    firstChild = childAvatarUrls.get(0);
                    childAvatarUrls.remove(0);
                }
                if (firstChild != null) {
                    Glide.with(context).load(firstChild).bitmapTransform(GlideUtils.roundTransformation).into(partyPicture);
                } else {
                    Glide.with(context).load(R.drawable.peopleplaceholder).into(partyPicture);
                }
                rvChildren.setVisibility(childAvatarUrls.isEmpty() ? View.GONE : View.VISIBLE);
                ChildrenAvatarsAdapter adapter = new ChildrenAvatarsAdapter(childAvatarUrls);
                rvChildren.setAdapter(adapter);
                LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                rvChildren.setLayoutManager(llm);
                partyGroup.setVisibility(View.GONE);
                partyPicture.setVisibility(View.VISIBLE);
            } else {
                // Clearing the adapter stops a recycled row from keeping avatars left over from an
                // earlier direct conversation.
                rvChildren.setVisibility(View.GONE);
                rvChildren.setAdapter(null);
                // The trailing ", " added here is trimmed by the check after this branch.
                strBuilder.append(conversation.getSubject()).append(", ");
                subject.setVisibility(View.GONE);
                partyGroup.setVisibility(View.VISIBLE);
                partyPicture.setVisibility(View.GONE);

                int teachers = teacherDataSource.size();
                // Guardians are counted by participant id in a set. A guardian linked to two
                // children therefore counts once.
                Set<Long> guardianIds = new HashSet<>();
                for (ConversationChildren child : childDataSource) {
                    List<ConversationGuardian> guardians = ConversationType.filterGuardiansByConversation(conversation.getMembers(), child);
                    for (ConversationGuardian guardian : guardians) {
                        guardianIds.add(guardian.getParticipantId());
                    }
                }
                int totalParties = teachers + guardianIds.size();
                partyCount.setText(String.valueOf(totalParties));
            }

            // Removes only the comma of a trailing ", " and keeps the final space. For example,
            // "Trip, " becomes "Trip ".
            if (strBuilder.length() > 2 &&
                    strBuilder.subSequence(0, strBuilder.length() - 1).toString().endsWith(",")) {
                strBuilder.delete(strBuilder.length() - 2, strBuilder.length() - 1);
            }

            Spannable textToBeSpanned = strBuilder;
            if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(textToBeSpanned)) {
                // Spans are applied to a copy, so the builder itself is left unchanged.
                textToBeSpanned = new SpannableStringBuilder(textToBeSpanned);
                // Pattern.quote already makes the query literal, so the bracket escapes added
                // before it become part of the matched text. Both sides are lowercased to give a
                // case-insensitive match.
                Matcher matcher = Pattern.compile(Pattern.quote(query.replaceAll("\\(", "\\\\(").replaceAll("\\)", "\\\\)").toLowerCase())).matcher(String.valueOf(textToBeSpanned).toLowerCase());
                while (matcher.find())
                    textToBeSpanned.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.kindieblue)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            parties.setText(textToBeSpanned);

            // Unread conversations are shown in bold. Both branches set the typeface so that
            // recycled rows are reset.
            if (conversation.getUnreadMessages() > 0) {
                subject.setTypeface(null, Typeface.BOLD);
                lastDate.setTypeface(null, Typeface.BOLD);
                parties.setTypeface(null, Typeface.BOLD);
            } else {
                subject.setTypeface(null, Typeface.NORMAL);
                lastDate.setTypeface(null, Typeface.NORMAL);
                parties.setTypeface(null, Typeface.NORMAL);
            }

            if (conversation.getUnreadMessages() > 0) {
                counterItem.setVisibility(View.VISIBLE);
                counterItem.setText(String.valueOf(conversation.getUnreadMessages()));
                counterItem.setBackgroundResource(R.drawable.unread_messages_bg);
                checkmarkIcon.setVisibility(View.GONE);
            } else {
                counterItem.setVisibility(View.GONE);
                checkmarkIcon.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(view -> searchItemListener.onOpenConversation(conversation.getConversationId()));

        }
    }

    /**
     * Row for a conversation matched by child nickname. Its binding is the same as the subject
     * row, except for how the trailing text is trimmed.
     */
    class ChildNameViewHolder extends RecyclerView.ViewHolder {

        private final ViewGroup container;
        private final TextView lastDate;
        private final TextView subject;
        private final TextView parties;
        private final ImageView partyPicture;
        private final RecyclerView rvChildren;
        private final TextView counterItem;
        private final ImageView checkmarkIcon;
        private final TextView partyCount;
        private final View partyGroup;

        public ChildNameViewHolder(final View view) {
            super(view);
            container = view.findViewById(R.id.item_container);
            lastDate = view.findViewById(R.id.lastMessageDate);
            subject = view.findViewById(R.id.subject);
            parties = view.findViewById(R.id.parties);
            partyPicture = view.findViewById(R.id.partyPicture);
            rvChildren = view.findViewById(R.id.rv_children);
            counterItem = view.findViewById(R.id.counteritem);
            checkmarkIcon = view.findViewById(R.id.checkmarkIcon);
            partyCount = view.findViewById(R.id.partyCount);
            partyGroup = view.findViewById(R.id.partyGroup);
        }

        void bind(final Conversation conversation, final int position) {
            final Context context = itemView.getContext();
            int rowResource;
            if (position % 2 == 0) {
                rowResource = R.color.white;
            } else {
                rowResource = R.color.lightGreyBg;
            }
            container.setBackgroundColor(context.getResources().getColor(rowResource));

            subject.setText(conversation.getSubject());
            DateTime dt = DateTime.parse(conversation.getLastMessageCreated());
            lastDate.setText(getPrettyFormattedDate(dt));
            final SpannableStringBuilder strBuilder = new SpannableStringBuilder();

            final List<ConversationTeacher> teacherDataSource = ConversationType.findTeachers(infoProvider, conversation.getMembers(), conversationParticipants);
            try {
                Collections.sort(teacherDataSource);
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<ConversationChildren> childDataSource = ConversationType.findChildren(infoProvider, conversation.getMembers(), conversationParticipants);
            try {
                Collections.sort(childDataSource);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ConversationType conversationType = conversation.getConversationType();
            final long currentUserId = infoProvider.getCurrentUserId();

            if (!ConversationType.GROUP.equals(conversationType)) {
                strBuilder.append(adapterInfoProvider.getNotGroupChatParticipants(context, conversation.getMembers(), teacherDataSource, childDataSource, currentUserId, conversation.getConversationType()));
                subject.setVisibility(View.VISIBLE);
                List<String> childAvatarUrls = adapterInfoProvider.getAvatars(teacherDataSource, childDataSource, currentUserId);
                Collections.sort(childAvatarUrls);
                String firstChild = null;
                if (!childAvatarUrls.isEmpty()) {
                    firstChild = childAvatarUrls.get(0);
                    childAvatarUrls.remove(0);
                }
                if (firstChild != null) {
                    Glide.with(context).load(firstChild).bitmapTransform(GlideUtils.roundTransformation).into(partyPicture);
                } else {
                    Glide.with(context).load(R.drawable.peopleplaceholder).into(partyPicture);
                }
                rvChildren.setVisibility(childAvatarUrls.isEmpty() ? View.GONE : View.VISIBLE);
                ChildrenAvatarsAdapter adapter = new ChildrenAvatarsAdapter(childAvatarUrls);
                rvChildren.setAdapter(adapter);
                LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                rvChildren.setLayoutManager(llm);
                partyGroup.setVisibility(View.GONE);
                partyPicture.setVisibility(View.VISIBLE);
            } else {
                rvChildren.setVisibility(View.GONE);
                rvChildren.setAdapter(null);
                strBuilder.append(conversation.getSubject()).append(", ");
                subject.setVisibility(View.GONE);
                partyGroup.setVisibility(View.VISIBLE);
                partyPicture.setVisibility(View.GONE);

                int teachers = teacherDataSource.size();
                Set<Long> guardianIds = new HashSet<>();
                for (ConversationChildren child : childDataSource) {
                    List<ConversationGuardian> guardians = ConversationType.filterGuardiansByConversation(conversation.getMembers(), child);
                    for (ConversationGuardian guardian : guardians) {
                        guardianIds.add(guardian.getParticipantId());
                    }
                }
                int totalParties = teachers + guardianIds.size();
                partyCount.setText(String.valueOf(totalParties));
            }

            // Deletes the second-to-last character whenever the text is longer than two
            // characters, without checking for a trailing comma. This runs for every conversation
            // type, not just groups.
            if (strBuilder.length() > 2) {
                strBuilder.delete(strBuilder.length() - 2, strBuilder.length() - 1);
            }

            Spannable textToBeSpanned = strBuilder;
            if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(textToBeSpanned)) {
                textToBeSpanned = new SpannableStringBuilder(textToBeSpanned);
                Matcher matcher = Pattern.compile(Pattern.quote(query.replaceAll("\\(", "\\\\(").replaceAll("\\)", "\\\\)").toLowerCase())).matcher(String.valueOf(textToBeSpanned).toLowerCase());
                while (matcher.find())
                    textToBeSpanned.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.kindieblue)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            parties.setText(textToBeSpanned);

            if (conversation.getUnreadMessages() > 0) {
                subject.setTypeface(null, Typeface.BOLD);
                lastDate.setTypeface(null, Typeface.BOLD);
                parties.setTypeface(null, Typeface.BOLD);
            } else {
                subject.setTypeface(null, Typeface.NORMAL);
                lastDate.setTypeface(null, Typeface.NORMAL);
                parties.setTypeface(null, Typeface.NORMAL);
            }

            if (conversation.getUnreadMessages() > 0) {
                counterItem.setVisibility(View.VISIBLE);
                counterItem.setText(String.valueOf(conversation.getUnreadMessages()));
                counterItem.setBackgroundResource(R.drawable.unread_messages_bg);
                checkmarkIcon.setVisibility(View.GONE);
            } else {
                counterItem.setVisibility(View.GONE);
                checkmarkIcon.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(view -> searchItemListener.onOpenConversation(conversation.getConversationId()));

        }
    }


    /**
     * Row for one matching message. The subject view shows an excerpt of the message, and the
     * parties view shows who is in the conversation.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {

        private final ViewGroup container;
        private final TextView lastDate;
        private final TextView subject;
        private final TextView parties;
        private final ImageView partyPicture;
        private final RecyclerView rvChildren;
        private final TextView counterItem;
        private final ImageView checkmarkIcon;
        private final TextView partyCount;
        private final View partyGroup;

        public MessageViewHolder(final View view) {
            super(view);
            container = view.findViewById(R.id.item_container);
            lastDate = view.findViewById(R.id.lastMessageDate);
            subject = view.findViewById(R.id.subject);
            parties = view.findViewById(R.id.parties);
            partyPicture = view.findViewById(R.id.partyPicture);
            rvChildren = view.findViewById(R.id.rv_children);
            counterItem = view.findViewById(R.id.counteritem);
            checkmarkIcon = view.findViewById(R.id.checkmarkIcon);
            partyCount = view.findViewById(R.id.partyCount);
            partyGroup = view.findViewById(R.id.partyGroup);
        }

        void bind(final SearchMessage searchMessage, final int position) {
            final Context context = itemView.getContext();

            int rowResource;
            if (position % 2 == 0) {
                rowResource = R.color.white;
            } else {
                rowResource = R.color.lightGreyBg;
            }
            container.setBackgroundColor(context.getResources().getColor(rowResource));

            DateTime dt = DateTime.parse(searchMessage.getCreated());
            lastDate.setText(getPrettyFormattedDate(dt));
            final SpannableStringBuilder strBuilder = new SpannableStringBuilder();

            final List<ConversationTeacher> teacherDataSource = ConversationType.findTeachers(infoProvider, searchMessage.getConversationMembers(), conversationParticipants);
            try {
                Collections.sort(teacherDataSource);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final List<ConversationChildren> childDataSource = ConversationType.findChildren(infoProvider, searchMessage.getConversationMembers(), conversationParticipants);
            try {
                Collections.sort(childDataSource);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ConversationType conversationType = searchMessage.getConversationType();
            final long currentUserId = infoProvider.getCurrentUserId();

            if (!ConversationType.GROUP.equals(conversationType)) {
                strBuilder.append(adapterInfoProvider.getNotGroupChatParticipants(context, searchMessage.getConversationMembers(), teacherDataSource, childDataSource, currentUserId, searchMessage.getConversationType()));
                List<String> childAvatarUrls = adapterInfoProvider.getAvatars(teacherDataSource, childDataSource, currentUserId);
                Collections.sort(childAvatarUrls);
                String firstChild = null;
                if (!childAvatarUrls.isEmpty()) {
                    firstChild = childAvatarUrls.get(0);
                    childAvatarUrls.remove(0);
                }
                if (firstChild != null) {
                    Glide.with(context).load(firstChild).bitmapTransform(GlideUtils.roundTransformation).into(partyPicture);
                } else {
                    Glide.with(context).load(R.drawable.peopleplaceholder).into(partyPicture);
                }
                // Message rows never show the extra avatar strip. Only the main picture is set.
                rvChildren.setVisibility(View.GONE);
                partyGroup.setVisibility(View.GONE);
                partyPicture.setVisibility(View.VISIBLE);
            } else {
                rvChildren.setVisibility(View.GONE);
                rvChildren.setAdapter(null);
                strBuilder.append(searchMessage.getConversationSubject()).append(", ");
                partyGroup.setVisibility(View.VISIBLE);
                partyPicture.setVisibility(View.GONE);

                int teachers = teacherDataSource.size();
                Set<Long> guardianIds = new HashSet<>();
                for (ConversationChildren child : childDataSource) {
                    List<ConversationGuardian> guardians = ConversationType.filterGuardiansByConversation(searchMessage.getConversationMembers(), child);
                    for (ConversationGuardian guardian : guardians) {
                        guardianIds.add(guardian.getParticipantId());
                    }
                }
                int totalParties = teachers + guardianIds.size();
                partyCount.setText(String.valueOf(totalParties));
            }

            // Same unconditional trim as the nickname row: the second-to-last character is
            // removed.
            if (strBuilder.length() > 2) {
                strBuilder.delete(strBuilder.length() - 2, strBuilder.length() - 1);
            }

            CharSequence textToBeSpanned;
            String text = searchMessage.getText();
            int index = -1;
            // Finds the first match in the message text so the excerpt can start near it.
            if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(text)) {
                Matcher matcher = Pattern.compile(Pattern.quote(query.replaceAll("\\(", "\\\\(").replaceAll("\\)", "\\\\)").toLowerCase())).matcher(String.valueOf(text).toLowerCase());
                if (matcher.find()) index = matcher.start();
            }
            if (index != -1) {
                // show the text from up to 10 characters before the first match
                boolean truncated = index - 10 >= 0;
                // A match at index 25 gives "..." followed by the text from index 15. A match at
                // index 4 shows the whole text with no ellipsis.
                index = Math.max(index - 10, 0);
                textToBeSpanned = new SpannableString((truncated ? "..." : "") + text.substring(index));
            } else textToBeSpanned = text;
            if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(textToBeSpanned)) {
                textToBeSpanned = new SpannableStringBuilder(textToBeSpanned);
                // This matches again on the excerpt, because adding the "..." prefix moves every
                // offset by three.
                Matcher matcher = Pattern.compile(Pattern.quote(query.replaceAll("\\(", "\\\\(").replaceAll("\\)", "\\\\)").toLowerCase())).matcher(String.valueOf(textToBeSpanned).toLowerCase());
                while (matcher.find())
                    ((Spannable) textToBeSpanned).setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.kindieblue)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The participant text is set without highlighting. Only the excerpt is highlighted.
            parties.setText(strBuilder);
            subject.setText(textToBeSpanned);
            subject.setTypeface(null, Typeface.NORMAL);
            lastDate.setTypeface(null, Typeface.NORMAL);
            parties.setTypeface(null, Typeface.NORMAL);
            counterItem.setVisibility(View.GONE);
            checkmarkIcon.setVisibility(View.GONE);

            // Passes the query and the message index so the opened conversation can go to this
            // message.
            itemView.setOnClickListener(view -> searchItemListener.onOpenConversationMessage(searchMessage.getConversationId(), query, searchMessage.getMessageIndex()));

        }
    }
}
