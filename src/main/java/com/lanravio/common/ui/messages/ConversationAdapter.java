package com.lanravio.common.ui.messages;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanravio.common.InfoProvider;
import com.lanravio.common.R;
import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.Conversation;
import com.lanravio.common.pojo.ConversationChildren;
import com.lanravio.common.pojo.ConversationGuardian;
import com.lanravio.common.pojo.ConversationList;
import com.lanravio.common.pojo.ConversationParticipants;
import com.lanravio.common.pojo.ConversationTeacher;
import com.lanravio.common.pojo.ConversationType;
import com.lanravio.common.utils.GlideUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * ListView adapter for the conversation list. Rows alternate background colors and can switch into
 * a multi-select deletion mode.
 */
public abstract class ConversationAdapter extends BaseAdapter {

    public List<Child> children = new ArrayList<>(0);
    private final Context context;
    private final InfoProvider infoProvider;
    private final AdapterInfoProvider adapterInfoProvider;
    private List<Conversation> conversations;
    private ConversationParticipants conversationParticipants;
    private AdapterView.OnItemClickListener conversationClickListener;
    private List<Long> selectedItems = new ArrayList<>();
    private boolean isDeletionState;
    private OnDeletionItemClickListener deletionItemClickListener;

    public ConversationAdapter(Context context, InfoProvider infoProvider, AdapterInfoProvider adapterInfoProvider) {
        this.context = context;
        this.infoProvider = infoProvider;
        this.adapterInfoProvider = adapterInfoProvider;
    }

    public List<Conversation> getConversations() {
        return conversations;
    }

    public void setConversations(ConversationList dailyPosts) {
        if (dailyPosts != null) {
            this.conversations = dailyPosts.getConversations();
        }
        // If the first call passes null, conversations is still null and this line throws.
        Log.d(getClass().getSimpleName(), "setConversations size=" + conversations.size());
        notifyDataSetChanged();
    }

    public void setChildren(List<Child> children) {
        if (children != null) {
            this.children = children;
        }
        notifyDataSetChanged();
    }

    public void setSelectedItems(List<Long> selectedItems) {
        this.selectedItems = selectedItems;
        notifyDataSetChanged();
    }

    public void setDeletionItemClickListener(OnDeletionItemClickListener l) {
        deletionItemClickListener = l;
    }

    public void hideConversation(Conversation item) {
        // Removal uses Conversation.equals, so the exact item or an equal one must be passed.
        conversations.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Removes every conversation whose id is in selected, using the iterator so the list can be
     * changed during the scan.
     */
    public void deleteConversations(List<Long> selected) {
        Iterator<Conversation> it = conversations.iterator();
        while (it.hasNext()) {
            if (selected.contains(it.next().getConversationId())) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    public void setDeletionState(boolean deletionState) {
        this.isDeletionState = deletionState;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (conversations == null) {
            return 0;
        }
        return conversations.size();
    }

    @Override
    public Conversation getItem(int position) {
        // Throws if conversations was never set, though getCount reports 0 in that case.
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getConversationId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_conversation, parent, false);
            holder = new ViewHolder();
            holder.container = (ViewGroup) convertView.findViewById(R.id.item_container);
            holder.lastDate = (TextView) convertView.findViewById(R.id.lastMessageDate);
            holder.subject = (TextView) convertView.findViewById(R.id.subject);
            holder.parties = (TextView) convertView.findViewById(R.id.parties);
            holder.partyPicture = (ImageView) convertView.findViewById(R.id.partyPicture);
            holder.rvChildren = (RecyclerView) convertView.findViewById(R.id.rv_children);
            holder.counterItem = (TextView) convertView.findViewById(R.id.counteritem);
            holder.checkmarkIcon = (ImageView) convertView.findViewById(R.id.checkmarkIcon);
            holder.partyCount = (TextView) convertView.findViewById(R.id.partyCount);
            holder.partyGroup = convertView.findViewById(R.id.partyGroup);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is set again on every call because recycled views would otherwise keep a
        // stale position.
        holder.counterItem.setOnClickListener(v -> {
            onDeletionItemClicked(position);
        });
        holder.bind(conversations.get(position), position);
        return convertView;
    }

    private void onDeletionItemClicked(int position) {
        // Clicks only count in deletion mode with a listener set, and the listener receives the
        // conversation id rather than the position.
        if (isDeletionState && deletionItemClickListener != null) {
            Conversation item = conversations.get(position);
            deletionItemClickListener.onDeletionItemClick(item.getConversationId());
        }
    }

    public void setConversationParticipants(ConversationParticipants conversationParticipants) {
        this.conversationParticipants = conversationParticipants;
    }

    private class ViewHolder {
        private ViewGroup container;
        private TextView lastDate;
        private TextView subject;
        private TextView parties;
        private TextView counterItem;
        private ImageView partyPicture;
        private RecyclerView rvChildren;
        private ImageView checkmarkIcon;
        private View partyGroup;
        private TextView partyCount;

        void bind(Conversation item, int position) {
            // Even positions are white and odd ones light grey.
            int bgColor = position % 2 == 0 ? R.color.white : R.color.lightGreyBg;
            container.setBackgroundColor(context.getResources().getColor(bgColor));
            subject.setText(item.getSubject());
            // The last-message time must be a string DateTime.parse accepts, or bind throws.
            DateTime lastMessageTime = DateTime.parse(item.getLastMessageCreated());
            lastDate.setText(getPrettyFormattedDate(lastMessageTime));

            SpannableStringBuilder parties = new SpannableStringBuilder();
            List<ConversationTeacher> allTeachers = ConversationType.findTeachers(infoProvider, item.getMembers(), conversationParticipants);
            // Sort failures are only logged, so the list keeps its unsorted order.
            try {
                Collections.sort(allTeachers);
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<ConversationChildren> childrenConversationChildrenList = findConversationChildren(item, infoProvider, conversationParticipants);
            try {
                // The sort is skipped when the list holds a null, since natural-order sorting
                // would hit it.
                if(!childrenConversationChildrenList.contains(null)) {
                    Collections.sort(childrenConversationChildrenList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ConversationType conversationType = item.getConversationType();
            long userId = infoProvider.getCurrentUserId();
            if (ConversationType.GROUP.equals(conversationType)) {
                rvChildren.setVisibility(View.GONE);
                rvChildren.setAdapter(null);

                // The trailing ", " is removed by the cleanup after the branches.
                parties.append(item.getSubject()).append(", ");
                subject.setVisibility(View.GONE);
                partyGroup.setVisibility(View.VISIBLE);
                partyPicture.setVisibility(View.GONE);

                // The shown count is the number of teachers plus the distinct guardians of the
                // listed children.
                partyCount.setText(String.valueOf(allTeachers.size() + getGroupConversationGuardiansCount(item, childrenConversationChildrenList)));

            } else {
                parties.append(adapterInfoProvider.getNotGroupChatParticipants(context, item.getMembers(), allTeachers, childrenConversationChildrenList, userId, item.getConversationType()));
                subject.setVisibility(View.VISIBLE);

                List<String> childAvatars = adapterInfoProvider.getAvatars(allTeachers, childrenConversationChildrenList, userId);
                Collections.sort(childAvatars);
                // After sorting, the first avatar becomes the large picture unless isToggleSetOff
                // is non-null and the members have no teachers. It is then removed so it does not
                // also appear in the small avatar strip.
                String teacherAvatar = (!childAvatars.isEmpty()
                        && (item.isToggleSetOff() == null || !item.getMembers().getTeachers().isEmpty()))
                        ? childAvatars.get(0) : null;
                if (teacherAvatar != null) {
                    Glide.with(context)
                            .load(teacherAvatar)
                            .bitmapTransform(GlideUtils.roundTransformation)
                            .into(partyPicture);
                } else {
                    Glide.with(context).load(R.drawable.peopleplaceholder).into(partyPicture);
                }

                if (teacherAvatar != null){
                    childAvatars.remove(0);
                }

                rvChildren.setVisibility(childAvatars.isEmpty() ? View.GONE : View.VISIBLE);
                ChildrenAvatarsAdapter adapterChildren = new ChildrenAvatarsAdapter(childAvatars);
                // Tapping the avatar strip forwards the row click; this throws if
                // setItemClickListenerForChildren was never called.
                adapterChildren.setClickListener(view ->
                        conversationClickListener.onItemClick(null, null, position, item.getConversationId()));
                rvChildren.setAdapter(adapterChildren);
                rvChildren.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

                partyGroup.setVisibility(View.GONE);
                partyPicture.setVisibility(View.VISIBLE);
            }

            // remove comma and last space
            if(parties.length()>2) {
                CharSequence lastSpace = parties.subSequence(parties.length() - 2, parties.length() - 1);
                if (lastSpace.equals(" ")) {
                    parties.delete(parties.length() - 2, parties.length() - 1);
                }
            }
            if(parties.toString().trim().endsWith(",")){
                parties.delete(parties.toString().lastIndexOf(","), parties.toString().lastIndexOf(",")+1);
            }

            this.parties.setText(parties);

            // Unread conversations show the subject, date and parties in bold. The normal branch
            // is needed to reset recycled rows.
            if (item.getUnreadMessages() >0){
                subject.setTypeface(null, Typeface.BOLD);
                lastDate.setTypeface(null, Typeface.BOLD);
                this.parties.setTypeface(null, Typeface.BOLD);
            }else{
                subject.setTypeface(null, Typeface.NORMAL);
                lastDate.setTypeface(null, Typeface.NORMAL);
                this.parties.setTypeface(null, Typeface.NORMAL);
            }

            // In deletion mode the counter shows the selection state instead of the unread count.
            if (isDeletionState) {
                boolean isSelected = selectedItems.contains(item.getConversationId());
                counterItem.setVisibility(View.VISIBLE);
                counterItem.setText("");
                counterItem.setBackgroundResource(isSelected
                        ? R.drawable.message_deletion_selected
                        : R.drawable.message_deletion_unselected);
                checkmarkIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            } else {
                if (item.getUnreadMessages() > 0) {
                    counterItem.setVisibility(View.VISIBLE);
                    counterItem.setText(String.valueOf(item.getUnreadMessages()));
                    counterItem.setBackgroundResource(R.drawable.unread_messages_bg);
                    checkmarkIcon.setVisibility(View.GONE);
                } else {
                    counterItem.setVisibility(View.GONE);
                    checkmarkIcon.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Today shows the time as "hh:mm a", e.g. "03:15 PM". Dates within the past week show the
         * short weekday name. Anything older shows "dd/MM/yy". The two patterns print milliseconds
         * in the default zone, while the same-day and weekday checks use the DateTime's own zone.
         */
        private String getPrettyFormattedDate(DateTime lastMessageTime) {
            LocalDate justNow = new LocalDate();
            LocalDate messageTimestamp = lastMessageTime.toLocalDate();

            long messageMilliSeconds = lastMessageTime.toDateTime(DateTimeZone.UTC).toDate().getTime();
            if (messageTimestamp.equals(justNow)) {
                return DateTimeFormat.forPattern("hh:mm a").print(messageMilliSeconds);
            } else if (justNow.minusWeeks(1).compareTo(messageTimestamp) < 0) {
                return messageTimestamp.dayOfWeek().getAsShortText();
            } else {
                return DateTimeFormat.forPattern("dd/MM/yy").print(messageMilliSeconds);
            }
        }
    }

    public interface OnDeletionItemClickListener {
        void onDeletionItemClick(long conversationId);
    }

    public void setItemClickListenerForChildren(AdapterView.OnItemClickListener conversationClickListener) {
        this.conversationClickListener = conversationClickListener;
    }

    protected List<ConversationChildren> findConversationChildren(Conversation item, InfoProvider infoProvider, ConversationParticipants conversationParticipants) {
        return ConversationType.findChildren(infoProvider, item.getMembers(), children, conversationParticipants);
    }

    /**
     * Counts guardians across all listed children once each; a HashSet removes ids shared between
     * siblings.
     */
    protected int getGroupConversationGuardiansCount(Conversation item, List<ConversationChildren> childrenConversationChildrenList) {
        List<Long> guardiansNamesIds = new ArrayList<>();
        for (ConversationChildren childrenConversationChildren : childrenConversationChildrenList) {
            List<ConversationGuardian> conversationGuardians = ConversationType.filterGuardiansByConversation(item.getMembers(), childrenConversationChildren);
            for (ConversationGuardian ll : conversationGuardians) {
                guardiansNamesIds.add(ll.getParticipantId());
            }
        }

        Set<Long> set = new HashSet<>(guardiansNamesIds);
        guardiansNamesIds.clear();
        guardiansNamesIds.addAll(set);
        return guardiansNamesIds.size();
    }


}
