/*
 * Feeds a RecyclerView chat screen by flattening a list of messages into one row list of day
 * headers, message rows and standalone attachment rows. setContent runs parseMessages to rebuild
 * that list and then DiffUtil to dispatch the changes. replaceTextForMessage, removeMessageWithId
 * and setSearchQuery instead edit rows in place and rebind everything. getItemViewType picks a
 * layout from the row's class and, for messages, from how many photo or video attachments they
 * carry; the message-based holders share BaseViewHolder, which draws bubble, time, edited label,
 * tick, selection and author details. The conversation, its participants and the abstract
 * isMyMessage decide colours, alignment and names, and taps go to an OnMediaClickListener.
 */
package com.lanravio.common.ui.messages;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanravio.common.LanraVioApp;
import com.lanravio.common.R;
import com.lanravio.common.pojo.Attachment;
import com.lanravio.common.pojo.Conversation;
import com.lanravio.common.pojo.ConversationChildren;
import com.lanravio.common.pojo.ConversationGuardian;
import com.lanravio.common.pojo.ConversationParticipants;
import com.lanravio.common.pojo.ConversationTeacher;
import com.lanravio.common.pojo.ConversationType;
import com.lanravio.common.pojo.Message;
import com.lanravio.common.ui.NonLongClickableUrlSpan;
import com.lanravio.common.utils.AppUtils;
import com.lanravio.common.utils.FormatUtils;
import com.lanravio.common.utils.GlideUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * Subclasses only have to say which messages belong to the current user; the rest of the rendering
 * is shared here.
 */
public abstract class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * TYPE_PHOTO, TYPE_OTHER_MEDIA and TYPE_VIDEO hold the same values 1, 2 and 3 that
     * getMediaAttachments and getOtherAttachments compare with FormatUtils.getFormatType, so an
     * attachment row's format type doubles as its view type. The media-count types are not in
     * count order: TYPE_FIVE_MEDIA is 6 while TYPE_TWO_MEDIA is 7.
     */
    private static final int TYPE_MESSAGE = 0;
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_OTHER_MEDIA = 2;
    public static final int TYPE_DATE = 4;
    public static final int TYPE_ONE_MEDIA = 5;
    public static final int TYPE_FIVE_MEDIA = 6;
    public static final int TYPE_TWO_MEDIA = 7;
    public static final int TYPE_THREE_MEDIA = 8;
    public static final int TYPE_FOURTH_MEDIA = 9;

    /**
     * Filled in the constructor from the activity's default display; its widthPixels sizes the
     * single photo rows and the media grids.
     */
    private DisplayMetrics metrics;
    /**
     * The list passed to the last setContent, kept as given and returned by getMessages.
     */
    private List<Message> messages; //just messages from response
    /**
     * Holds DateTime day headers, Message rows and Attachment rows in display order; it is null
     * until the first setContent, which getItemCount reports as zero rows.
     */
    private List<Object> items; // list of messages, date between messages, media rows
    private OnMediaClickListener listener;
    /**
     * Current search text; when it is non-empty, bindMsg highlights every case-insensitive
     * occurrence in the message text.
     */
    private String mQuery;
    /**
     * The caller's list is stored by reference rather than copied, so selections the caller
     * records show up at the next bind through bindSelection.
     */
    private List<Message> mSelectedMessages;

    /**
     * Read without null checks when binding other users' messages and names, so it has to be set
     * before such rows are bound.
     */
    private ConversationParticipants mConversationParticipants;
    /**
     * Read without null checks by the tick logic for the user's own non-system messages and by
     * getChildName and getAuthorAvatars, so it must be set before those rows bind.
     */
    private Conversation mConversation;

    /**
     * Checked on every tap: while true, taps select the message through onMessageChecked instead
     * of opening media. The setter itself does not rebind any rows.
     */
    protected boolean mIsMultiChoiceMode;

    public void setConversationParticipants(ConversationParticipants conversationParticipants) {
        mConversationParticipants = conversationParticipants;
    }

    public ConversationParticipants getConversationParticipants() {
        return mConversationParticipants;
    }

    public void setConversation(Conversation conversation) {
        mConversation = conversation;
    }

    public Conversation getConversation() {
        return mConversation;
    }

    public boolean isMultiChoiceMode() {
        return mIsMultiChoiceMode;
    }

    public void setMultiChoiceMode(boolean multiChoiceMode) {
        mIsMultiChoiceMode = multiChoiceMode;
    }

    /**
     * Measures the display once and stores the screen width less 32 dp as the widest a text line
     * may get; MessageViewHolder uses that value both to wrap text for measuring and as the limit
     * for fitting the time inline.
     */
    public MessageAdapter(Activity activity, OnMediaClickListener listener, List<Message> selectedMessages) {
        this.listener = listener;
        this.metrics = new DisplayMetrics();
        this.mSelectedMessages = selectedMessages;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenWidthWithoutMargins = (int) (AppUtils.getScreenWidth() - AppUtils.dpToPx(32));
    }


    /**
     * Returns the adapter's own list, so changes made through it bypass the notify calls.
     */
    public List<Object> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Message rows are classed by their photo and video count. A deleted message always uses the
     * plain layout, five or more media share the five-tile grid, one to four map to their own
     * grid, and none falls back to the plain layout. For example a message with seven photos gets
     * TYPE_FIVE_MEDIA. DateTime rows become headers and anything else falls to TYPE_OTHER_MEDIA.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = items.get(position);
        if (object instanceof Message) {
            Message message = (Message) object;

            if (message.isDeleted()) {
                return TYPE_MESSAGE;
            }

            List<Attachment> attachments = getMediaAttachments(message);
            if (attachments.size() >= 5) {
                return TYPE_FIVE_MEDIA;
            } else if (attachments.size() >= 4) {
                return TYPE_FOURTH_MEDIA;
            } else if (attachments.size() >= 3) {
                return TYPE_THREE_MEDIA;
            } else if (attachments.size() >= 2) {
                return TYPE_TWO_MEDIA;
            } else if (attachments.size() == 1) {
                return TYPE_ONE_MEDIA;
            } else return TYPE_MESSAGE;
        } else if (object instanceof Attachment) {
            // An attachment row exists only for a message without photos or videos whose
            // attachments are not all format type 2, as decided in parseMessages.
            return FormatUtils.getFormatType(((Attachment) object).getFormat());
        } else if (object instanceof DateTime) {
            return TYPE_DATE;
        }

        return TYPE_OTHER_MEDIA;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_MESSAGE:
                View messageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
                return new MessageViewHolder(messageView, (LinearLayout) messageView.findViewById(R.id.fileContainer));
            case TYPE_PHOTO:
                View imageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_photo, parent, false);
                return new PhotoViewHolder(imageView, (ImageView) imageView.findViewById(R.id.iv_photo));
            case TYPE_VIDEO:
                View videoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_video, parent, false);
                return new VideoViewHolder(videoView, (ImageView) videoView.findViewById(R.id.iv_photo), (ImageView) videoView.findViewById(R.id.iv_play_icon));
            case TYPE_DATE:
                View dateView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_date, parent, false);
                return new DateViewHolder(dateView, (TextView) dateView.findViewById(R.id.date));
            case TYPE_ONE_MEDIA:
                View media1view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_one_media, parent, false);
                return new OneMediaViewHolder(media1view, (LinearLayout) media1view.findViewById(R.id.mediaContainer), (LinearLayout) media1view.findViewById(R.id.fileContainer));
            case TYPE_TWO_MEDIA:
                View media2view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_two_media, parent, false);
                return new TwoMediaViewHolder(media2view, (LinearLayout) media2view.findViewById(R.id.mediaContainer), (LinearLayout) media2view.findViewById(R.id.fileContainer));
            case TYPE_THREE_MEDIA:
                View media3view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_three_media, parent, false);
                return new ThreeMediaViewHolder(media3view, (LinearLayout) media3view.findViewById(R.id.mediaContainer), (LinearLayout) media3view.findViewById(R.id.fileContainer));
            case TYPE_FIVE_MEDIA:
                View media5view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_five_media, parent, false);
                return new FiveMediaViewHolder(media5view, (LinearLayout) media5view.findViewById(R.id.mediaContainer), (LinearLayout) media5view.findViewById(R.id.fileContainer));
            case TYPE_FOURTH_MEDIA:
                View media4view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_fourth_media, parent, false);
                return new FourthMediaViewHolder(media4view, (LinearLayout) media4view.findViewById(R.id.mediaContainer), (LinearLayout) media4view.findViewById(R.id.fileContainer));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the same item, so it matches the holder onCreateViewHolder
        // built for this position and each cast below targets that holder's class.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case TYPE_MESSAGE:
                ((MessageViewHolder) holder).bind((Message) items.get(position));
                break;
            case TYPE_PHOTO:
                ((PhotoViewHolder) holder).bind((Attachment)items.get(position));
                break;
            case TYPE_VIDEO:
                ((VideoViewHolder) holder).bind((Attachment)items.get(position));
                break;
            case TYPE_DATE:
                ((DateViewHolder) holder).bind((DateTime) items.get(position));
                break;
            case TYPE_ONE_MEDIA:
                ((OneMediaViewHolder) holder).bind((Message) items.get(position));
                break;
            case TYPE_TWO_MEDIA:
                ((TwoMediaViewHolder) holder).bind((Message) items.get(position));
                break;
            case TYPE_THREE_MEDIA:
                ((ThreeMediaViewHolder) holder).bind((Message) items.get(position));
                break;
            case TYPE_FIVE_MEDIA:
                ((FiveMediaViewHolder) holder).bind((Message) items.get(position));
                break;
            case TYPE_FOURTH_MEDIA:
                ((FourthMediaViewHolder) holder).bind((Message) items.get(position));
                break;
        }

    }

    /**
     * oldItems is a snapshot taken before parseMessages replaces items with a new list. The diff
     * then compares the snapshot with the new list through MessagesDiffUtil and sends only the
     * changed ranges to the RecyclerView, which is why parsing has to happen before calculateDiff.
     */
    public void setContent(Context context, List<Message> messages){
        List<Object> oldItems = items != null ? new ArrayList<>(items) : new ArrayList<>();
        //update items before dispatching the diff
        parseMessages(context, messages);

        //get new array of messages and notify about changes
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MessagesDiffUtil(oldItems, items));
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Changes the matching message row in memory and stamps it as edited with the current time,
     * which makes bindEdited show the edited label; every row is then rebound.
     */
    public void replaceTextForMessage(Integer messageId, String newMessage) {

        for (Object item : items) {
            if (item instanceof  Message) {
                if (((Message) item).getMessageIndex() == messageId) {
                    ((Message) item).setText(newMessage);
                    ((Message) item).setEdited(DateTime.now().toString());
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Turns the message into a deleted placeholder instead of removing its row: attachments are
     * emptied, the edited stamp cleared and the text replaced, so getItemViewType puts it on the
     * plain layout. Attachment rows that belong to it are gathered first and removed after the
     * loop, since removing from items while the for-each walks it would throw
     * ConcurrentModificationException.
     */
    public void removeMessageWithId(Context context, Integer messageId) {
        List<Object> objectsToRemove = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Message) {
                if (((Message) item).getMessageIndex() == messageId) {
                    ((Message) item).setDeleted(true);
                    ((Message) item).setEdited(null);
                    ((Message) item).setAttachments(new ArrayList<Attachment>());
                    ((Message) item).setText(context.getString(R.string.message_was_deleted));
                }
            } else if (item instanceof Attachment) {
                // Relies on the back link to the owning message set in parseMessages.
                if (((Attachment) item).getMessage().getMessageIndex() == messageId) {
                    objectsToRemove.add(item);
                }
            }
        }

        items.removeAll(objectsToRemove);
        notifyDataSetChanged();
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * Rebuilds items from scratch in the order of the given messages. Before the first message of
     * each new calendar day it inserts that message's DateTime as a header, keyed by the date with
     * its time removed. Two messages on the same day therefore produce one header followed by both
     * messages.
     */
    private void parseMessages(Context context, List<Message> messages) {
        items = new ArrayList<>();
        this.messages = messages;

        List<Date> dates = new ArrayList<>();

        for (Message message : this.messages) {
            List<Attachment> attachments = message.getAttachments();

            // A message that carries attachments and whose text equals the Content string gets
            // empty text, so bindMsg hides the text view and only the attachments show.
            String messageText = LanraVioApp.getApp().getString(R.string.Content);
            if (attachments != null && !attachments.isEmpty() && messageText.equals(message.getText())) {
                message.setText("");
            }

            // Deleted messages always show the deleted-message string, whatever text came with
            // them.
            if (message.isDeleted()) {
                message.setText(context.getString(R.string.message_was_deleted));
            }

            DateTime messageDate = DateTime.parse(message.getCreated());
            Date date = AppUtils.removeHoursMinutesSeconds(messageDate.toDate());
            // dates.contains scans the list, so header detection costs time linear in the number
            // of distinct days seen so far.
            if (!dates.contains(date)) {
                dates.add(date);
                items.add(messageDate);
            }
            items.add(message);

            //link attachments to their message
            for (Attachment attachment : attachments) {
                // Linking each attachment back to its message lets attachment rows bind the owning
                // message and lets removeMessageWithId find them.
                attachment.setMessage(message);
            }
            // Messages with a photo or video keep all their attachments inside the grid row, and
            // messages whose attachments are all format type 2 list them inside the plain message
            // row. Only the remaining case adds each attachment as a row of its own, right after
            // the message.
            if (getMediaAttachments(message).size() < 1) {
                if (!isAllAttachmentsDoc(message)) {
                    items.addAll(attachments);
                }
            }
        }
    }

    /**
     * False for a message without attachments, and true only when every attachment is format type
     * 2.
     */
    private boolean isAllAttachmentsDoc(Message message) {
        if (message.getAttachments().isEmpty()) {
            return false;
        } else if (getOtherAttachments(message).size() == message.getAttachments().size()) {
            return true;
        }
        return false;
    }

    /**
     * Collects attachments of format type 1 or 3, the photo and video values, in their original
     * order; its size drives getItemViewType and how many grid tiles are filled.
     */
    private List<Attachment> getMediaAttachments(Message message) {
        List<Attachment> mediaAttachments = new ArrayList<>();
        for (Attachment attachment : message.getAttachments()) {
            int formatType = FormatUtils.getFormatType(attachment.getFormat());
            if (formatType == 1 || formatType == 3) {
                mediaAttachments.add(attachment);
            }
        }
        return mediaAttachments;
    }

    /**
     * Collects attachments of format type 2, which rows show as file entries with a name, a format
     * icon and a download button.
     */
    private List<Attachment> getOtherAttachments(Message message) {
        List<Attachment> mediaAttachments = new ArrayList<>();
        for (Attachment attachment : message.getAttachments()) {
            if (FormatUtils.getFormatType(attachment.getFormat()) == 2) {
                mediaAttachments.add(attachment);
            }
        }
        return mediaAttachments;
    }

    /**
     * Storing the query alone changes nothing on screen; the full rebind lets bindMsg redraw every
     * row's highlights.
     */
    public void setSearchQuery(String query) {
        mQuery = query;
        notifyDataSetChanged();
    }

    private class DateViewHolder extends RecyclerView.ViewHolder  {
        TextView tvDate;

        public DateViewHolder(View itemView, TextView tvDate) {
            super(itemView);
            this.tvDate = tvDate;
        }

        private void bind(DateTime date) {
            tvDate.setText(getPrettyFormattedDate(date));

        }

        /**
         * Only the instant survives the conversion to milliseconds, and print(long) renders it in
         * the formatter's own zone as a two-digit day, two-digit month and four-digit year
         * separated by dots.
         */
        private String getPrettyFormattedDate(DateTime dateTime) {
            long messageDateInMS = dateTime.toDateTime(DateTimeZone.UTC).toDate().getTime();

            return DateTimeFormat.forPattern("dd.MM.yyyy").print(messageDateInMS);
        }
    }

    /**
     * Plain text bubble, also used for deleted messages and for messages whose only attachments
     * are files.
     */
    private class MessageViewHolder extends BaseViewHolder {
        private LinearLayout fileContainer;
        public MessageViewHolder(View itemView, LinearLayout fileContainer) {
            super(itemView);
            this.fileContainer = fileContainer;
        }

        @Override
        protected void bind(Message message) {
            super.bind(message);
            // Removes file rows added by an earlier binding of this recycled holder.
            fileContainer.removeAllViewsInLayout();

            View editedTimeContainer = itemView.findViewById(R.id.edited_time_container);

            // Without files, the block holding time, edited label and tick is placed either beside
            // the last text line or below the text.
            if (getOtherAttachments(message).isEmpty()) {
                fileContainer.setVisibility(View.GONE);
                // Lays the text out at the available width to learn how wide its last line is. The
                // time, edited label and tick are measured after super.bind has set their text and
                // visibility, so bind must call super first; hidden parts count as zero width.
                DynamicLayout dynamicLayout = new DynamicLayout(message.getText(), tvMessage.getPaint(), mScreenWidthWithoutMargins, Layout.Alignment.ALIGN_NORMAL,1, 0, true);
                float webviewTextLineWidth = dynamicLayout.getLineWidth(dynamicLayout.getLineCount() - 1);

                float messageWidth = webviewTextLineWidth;
                time.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                edited.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int dateWidth = time.getMeasuredWidth();
                dateWidth = time.getVisibility() == View.VISIBLE ? dateWidth : 0;
                int editedDateWidth = (int) (edited.getMeasuredWidth() + AppUtils.dpToPx(8));
                editedDateWidth = edited.getVisibility() == View.VISIBLE ? editedDateWidth : 0;
                int tick = (int) AppUtils.dpToPx(20);
                tick = messageTick.getVisibility() == View.VISIBLE ? tick : 0;
                // If the last line plus that block overflows the width, the block drops below with
                // a 5 dp gap; otherwise it is pulled up 20 dp onto the last line and the text gets
                // right padding for it plus 16 dp. For example, with 984 px available, a 600 px
                // last line, a 100 px time, no edited label and a 60 px tick sum to 760, so the
                // time sits inline with 160 px plus 16 dp of padding.
                if (messageWidth + editedDateWidth + dateWidth + tick > mScreenWidthWithoutMargins) {
                    ((ViewGroup.MarginLayoutParams) editedTimeContainer.getLayoutParams()).topMargin = (int) AppUtils.dpToPx(5);
                } else {
                    ((ViewGroup.MarginLayoutParams) editedTimeContainer.getLayoutParams()).topMargin = -(int) AppUtils.dpToPx(20);
                    tvMessage.setPadding(tvMessage.getPaddingLeft(), tvMessage.getPaddingTop(), (int) (editedDateWidth + dateWidth + tick + AppUtils.dpToPx(16)), tvMessage.getPaddingBottom());
                }

                // Hides the whole bubble when the text is empty.
                messageContainer.setVisibility(TextUtils.isEmpty(message.getText()) ? View.GONE : View.VISIBLE);
            } else {
                // With files present the time block always sits below the text and the right
                // padding goes back to zero.
                fileContainer.setVisibility(View.VISIBLE);
                ((ViewGroup.MarginLayoutParams) editedTimeContainer.getLayoutParams()).topMargin = (int) AppUtils.dpToPx(5);
                tvMessage.setPadding(tvMessage.getPaddingLeft(), tvMessage.getPaddingTop(), 0, tvMessage.getPaddingBottom());

                // Each file attachment gets its own inflated row with 8 dp above and below, bound
                // through bindOtherMediaAttachment.
                for (Attachment attachment : getOtherAttachments(message)) {
                    View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.layout_other_attachment, fileContainer, false);
                    ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = (int) AppUtils.dpToPx(8);
                    ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin = (int) AppUtils.dpToPx(8);
                    bindOtherMediaAttachment((TextView) view.findViewById(R.id.tv_media_link), (ImageView) view.findViewById(R.id.tv_format),
                            (LinearLayout) view.findViewById(R.id.ll_content), (ImageView) view.findViewById(R.id.iv_download), attachment);
                    fileContainer.addView(view);
                }
            }
        }
    }

    /**
     * Row for a single photo attachment shown on its own.
     */
    private class PhotoViewHolder extends BaseViewHolder  implements View.OnClickListener {
        ImageView ivPhoto;
        private Attachment attachment;

        public PhotoViewHolder(View itemView, ImageView tvFile) {
            super(itemView);
            this.ivPhoto = tvFile;
            itemView.setOnClickListener(this);
        }

        private void bind(Attachment attachment) {
            // The owning message comes from the link set in parseMessages, so the row still gets
            // that message's time, tick and selection state.
            super.bind(attachment.getMessage());

            this.attachment = attachment;

            // Two thirds of the screen width: 1080 px becomes 360 * 2 = 720 px, and because
            // integer division runs first, 1000 px becomes 333 * 2 = 666 px.
            ivPhoto.getLayoutParams().width = getNewDimens(metrics.widthPixels);
            Glide.with(itemView.getContext()).load(attachment.getUrl()).into(ivPhoto);

        }

        private int getNewDimens(int width) {
            return (width / 3) * 2;
        }

        /**
         * In multi-choice mode a tap selects the message; otherwise it opens the photo through
         * onPhotoClick.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (mIsMultiChoiceMode) {
                    listener.onMessageChecked(message);
                } else {
                    listener.onPhotoClick(attachment);
                }
            }
        }
    }

    /**
     * Row for a single video attachment; the thumbnail is a frame pulled from the video by
     * setVideoBitmap.
     */
    private class VideoViewHolder extends BaseViewHolder  implements View.OnClickListener {
        ImageView ivPhoto;
        ImageView ivIcon;
        private Attachment attachment;

        public VideoViewHolder(View itemView, ImageView tvFile, ImageView icon) {
            super(itemView);
            this.ivPhoto = tvFile;
            this.ivIcon = icon;
            itemView.setOnClickListener(this);
        }

        private void bind(Attachment attachment) {
            super.bind(attachment.getMessage());
            this.attachment = attachment;

            setVideoBitmap(ivPhoto, ivIcon, attachment.getUrl());

        }

        /**
         * In multi-choice mode a tap selects the message; otherwise the video goes to
         * onMediaClick.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (mIsMultiChoiceMode) {
                    listener.onMessageChecked(message);
                } else {
                    listener.onMediaClick(attachment);
                }
            }
        }
    }

    /**
     * The grid subclasses differ only in the tile ids they expose. bind reads one attachment per
     * id, so each subclass's id count equals the smallest media count for which getItemViewType
     * picks it.
     */
    private class OneMediaViewHolder extends BaseGroupedMediaViewHolder {
        private int[] viewIds = {R.id.media_1};

        public OneMediaViewHolder(View itemView, LinearLayout mediaContainer, LinearLayout fileContainer) {
            super(itemView, mediaContainer, fileContainer);
        }

        @Override
        protected int[] getViewIds() {
            return viewIds;
        }
    }

    private class TwoMediaViewHolder extends BaseGroupedMediaViewHolder {
        private int[] viewIds = {R.id.media_1, R.id.media_2};

        public TwoMediaViewHolder(View itemView, LinearLayout mediaContainer, LinearLayout fileContainer) {
            super(itemView, mediaContainer, fileContainer);
        }

        @Override
        protected int[] getViewIds() {
            return viewIds;
        }
    }

    private class ThreeMediaViewHolder extends BaseGroupedMediaViewHolder {
        private int[] viewIds = {R.id.media_1, R.id.media_2, R.id.media_3};

        public ThreeMediaViewHolder(View itemView, LinearLayout mediaContainer, LinearLayout fileContainer) {
            super(itemView, mediaContainer, fileContainer);
        }

        @Override
        protected int[] getViewIds() {
            return viewIds;
        }
    }

    /**
     * Picked for five or more media; this is the only grid that can show the overflow counter,
     * since the others see at most four media.
     */
    private class FiveMediaViewHolder extends BaseGroupedMediaViewHolder {
        private int[] viewIds = {R.id.media_1, R.id.media_2, R.id.media_3, R.id.media_4, R.id.media_5};

        public FiveMediaViewHolder(View itemView, LinearLayout mediaContainer, LinearLayout fileContainer) {
            super(itemView, mediaContainer, fileContainer);
        }

        @Override
        protected int[] getViewIds() {
            return viewIds;
        }
    }

    private class FourthMediaViewHolder extends BaseGroupedMediaViewHolder {
        private int[] viewIds = {R.id.media_1, R.id.media_2, R.id.media_3, R.id.media_4};

        public FourthMediaViewHolder(View itemView, LinearLayout mediaContainer, LinearLayout fileContainer) {
            super(itemView, mediaContainer, fileContainer);
        }

        @Override
        protected int[] getViewIds() {
            return viewIds;
        }
    }

    /**
     * Shared binding for media grids: the tiles named by getViewIds are filled with photos or
     * video frames in attachment order, and file attachments are listed below in fileContainer.
     */
    private abstract class BaseGroupedMediaViewHolder extends BaseViewHolder {
        LinearLayout mediaContainer;
        LinearLayout fileContainer;
        /**
         * Media beyond this count are summarised on the last tile as a "+ N" overlay.
         */
        private static final int MINIMUM_MEDIA_COUNT_FOR_PLUS = 5;
        public BaseGroupedMediaViewHolder(View itemView, LinearLayout mediaContainer, LinearLayout fileContainer) {
            super(itemView);
            this.mediaContainer = mediaContainer;
            this.fileContainer = fileContainer;
        }

        @Override
        protected void bind(Message message) {
            super.bind(message);
            fileContainer.removeAllViewsInLayout();

            // The grid's width comes from getNewDimens below, 2.4 thirds of the screen width.
            mediaContainer.getLayoutParams().width = getNewDimens(metrics.widthPixels);

            List<Attachment> attachments = getMediaAttachments(message);
            int[] viewIds = getViewIds();

            // Tile i shows attachments.get(i); there are at least viewIds.length media because
            // getItemViewType chose this holder from that count.
            for (int i = 0; i < viewIds.length; i++) {
                Attachment attachment = attachments.get(i);
                int formatType = FormatUtils.getFormatType(attachment.getFormat());

                int viewId = viewIds[i];
                View view = itemView.findViewById(viewId);
                ImageView photo = view.findViewById(R.id.iv_photo);
                ImageView icon = view.findViewById(R.id.iv_play_icon);
                ImageView blackout = view.findViewById(R.id.iv_blackout);
                TextView counter = view.findViewById(R.id.iv_counter);

                // Format type 1 is a photo and is loaded directly; any other media here is a
                // video.
                if (formatType == 1) {
                    // Clearing the tag makes a setVideoBitmap task still running from an earlier
                    // binding of this tile discard its frame instead of covering the photo.
                    photo.setTag(R.id.iv_photo, null);
                    Glide.with(itemView.getContext()).load(attachment.getUrl()).into(photo);
                    icon.setVisibility(View.GONE);
                    view.setOnClickListener(view1 -> {
                        if (listener != null) {
                            if (mIsMultiChoiceMode) {
                                listener.onMessageChecked(message);
                            } else {
                                // The listener receives the full media list and the tapped item,
                                // so it can page through all of them.
                                listener.onMultipleMediaClick(attachments, attachment);
                            }
                        }
                    });
                    // Long presses on a tile are consumed and reported for the whole message.
                    view.setOnLongClickListener(v -> {
                        if (listener != null) {
                            listener.onMessageLongClick(message);
                        }
                        return true;
                    });
                } else {
                    // Shows a placeholder now and the video frame once the background task
                    // finishes.
                    setVideoBitmap(photo, icon, attachment.getUrl());
                    icon.setVisibility(View.VISIBLE);
                    view.setOnClickListener(view1 -> {
                        if (listener != null) {
                            if (mIsMultiChoiceMode) {
                                listener.onMessageChecked(message);
                            } else {
                                listener.onMultipleMediaClick(attachments, attachment);
                            }
                        }
                    });
                    view.setOnLongClickListener(v -> {
                        if (listener != null) {
                            listener.onMessageLongClick(message);
                        }
                        return true;
                    });
                }

                // The overlay goes on the last tile only when there are more than five media.
                // Seven media show five tiles, the last darkened with "+ 2", and tapping it hands
                // the whole media list to onMediaAttachmentsClick. With exactly five media the
                // last tile behaves like the others.
                if (i == viewIds.length - 1 && attachments.size() > MINIMUM_MEDIA_COUNT_FOR_PLUS) {
                    blackout.setVisibility(View.VISIBLE);
                    counter.setVisibility(View.VISIBLE);
                    icon.setVisibility(View.GONE);
                    counter.setText("+ " + (attachments.size() - MINIMUM_MEDIA_COUNT_FOR_PLUS));
                    // Replaces the click listener set above for this tile, so the overflow tile
                    // opens the full list instead of a single item.
                    view.setOnClickListener(view1 -> {
                        if (listener != null) {
                            if (mIsMultiChoiceMode) {
                                listener.onMessageChecked(message);
                            } else {
                                listener.onMediaAttachmentsClick(getMediaAttachments(message));
                            }
                        }
                    });
                    view.setOnLongClickListener(v -> {
                        if (listener != null) {
                            listener.onMessageLongClick(message);
                        }
                        return true;
                    });
                } else {
                    // Resets recycled tiles that showed the overlay in an earlier binding.
                    blackout.setVisibility(View.GONE);
                    counter.setVisibility(View.GONE);
                }
            }

            // File attachments of a grid message are listed under the tiles, built the same way as
            // in MessageViewHolder.
            for (Attachment attachment : getOtherAttachments(message)) {
                View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.layout_other_attachment, fileContainer, false);
                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = (int) AppUtils.dpToPx(8);
                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin = (int) AppUtils.dpToPx(8);
                bindOtherMediaAttachment((TextView) view.findViewById(R.id.tv_media_link), (ImageView) view.findViewById(R.id.tv_format),
                        (LinearLayout) view.findViewById(R.id.ll_content), (ImageView) view.findViewById(R.id.iv_download), attachment);
                fileContainer.addView(view);
            }
        }

        protected abstract int[] getViewIds();

        /**
         * The cast to double happens after the integer division, so 1080 px gives 360 * 2.4 = 864
         * px and 1000 px gives 333 * 2.4 = 799.2, cut to 799.
         */
        private int getNewDimens(int width) {
            double w = (double) (width/3);
            return (int) (w * 2.4);
        }
    }


    /**
     * Base for every row tied to a message: looks up the shared views once, handles long presses
     * and multi-choice taps, and binds the bubble for the current message.
     */
    private abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        TextView time;
        TextView edited;
        /**
         * Set by bind; listeners created in the constructor read it at tap time, so they act on
         * whichever message is bound then.
         */
        protected Message message;
        View itemView;
        TextView tvMessage;
        View messageContainer;
        View userProfile;
        ImageView chatUserPicture;
        TextView chatUserChildName;
        TextView chatUserParentName;
        RecyclerView chatAvatars;
        ImageView messageTick;
        /**
         * Half of the 0 to 255 alpha range, applied to the selection background.
         */
        public static final int ALPHA_VALUE = 128;

        public BaseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            time = (TextView) itemView.findViewById(R.id.time);
            edited = (TextView) itemView.findViewById(R.id.edited);
            this.tvMessage = (TextView) itemView.findViewById(R.id.message);
            this.messageContainer = itemView.findViewById(R.id.messageContainer);
            this.userProfile = itemView.findViewById(R.id.user_profile);
            chatUserPicture = (ImageView) itemView.findViewById(R.id.chat_user_picture);
            chatUserChildName = (TextView) itemView.findViewById(R.id.chat_user_child_name);
            chatUserParentName = (TextView) itemView.findViewById(R.id.chat_user_parent_name);
            chatAvatars = (RecyclerView) itemView.findViewById(R.id.chat_avatars);
            messageTick = (ImageView) itemView.findViewById(R.id.message_tick);
            // Long presses are caught on the row, the bubble and the text so that pressing any of
            // them reports the message.
            this.itemView.setOnLongClickListener(this);
            this.messageContainer.setOnLongClickListener(this);
            this.tvMessage.setOnLongClickListener(this);
            // Plain taps do something only in multi-choice mode, where they report the message
            // through onMessageChecked.
            View.OnClickListener checkListener = v -> {
                if (listener != null) {
                    if (isMultiChoiceMode()) {
                        listener.onMessageChecked(message);
                    }
                }
            };
            this.itemView.setOnClickListener(checkListener);
            this.tvMessage.setOnClickListener(checkListener);
        }


        /**
         * Returning true consumes the press so no click follows it; without a listener the press
         * is not consumed. The tag on the text view marks that a long press happened.
         */
        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onMessageLongClick(message);
                tvMessage.setTag("long click");
                return true;
            }
            return false;
        }

        /**
         * MessageViewHolder measures time, edited label and tick right after this returns, so
         * their text and visibility have to be settled here.
         */
        protected void bind(Message msg) {
            this.message = msg;

            bindTime();
            bindBg();
            bindMsg();
            bindSelection();
            bindEdited();
            bindUserProfile();
            bindTick();
        }

        /**
         * Returns the author's guardian name in parentheses, or null when no child's guardian has
         * the author's participant id, for example when the author is a teacher.
         */
        private String getParentName(Message message) {
            long participantId = message.getMessageAuthor().getAuthor().getParticipantId();
            for (ConversationChildren child : mConversationParticipants.getChildren()) {
                for (ConversationGuardian guardian : child.getGuardians()) {
                    if (guardian.getParticipantId() == participantId) {
                        return "(" + guardian.getName() + ")";
                    }
                }
            }
            return null;
        }

        /**
         * A resource id of 0 means no tick is shown.
         */
        private void bindTick() {
            int icon = getTickIcon(message);
            if (icon > 0) {
                messageTick.setVisibility(View.VISIBLE);
                messageTick.setImageResource(icon);
            } else {
                messageTick.setVisibility(View.GONE);
            }
        }

        /**
         * Only the user's own non-system messages get a tick. Group conversations always show one
         * tick; other conversations show two once every member has read up to this message.
         */
        private int getTickIcon(Message message) {
            if (!isMyMessage(message)) {
                return 0;
            } else if (message.isSystemMessage()) {
                return 0;
            } else {
                if (ConversationType.GROUP.equals(mConversation.getConversationType())) {
                    return R.drawable.one_tick;
                }
                if (isMessageRead(message)) {
                    return R.drawable.two_tick;
                }
                return R.drawable.one_tick;
            }
        }

        /**
         * A message counts as read when no teacher or guardian has a last read index below its
         * index. For message 42, a teacher at 42 and a guardian at 40 make it unread; with no
         * members at all it counts as read.
         */
        private boolean isMessageRead(Message message) {
            for (Conversation.TeacherMember teacher : mConversation.getMembers().getTeachers()) {
                if (teacher.getLastReadMessageIndex() < message.getMessageIndex()) {
                    return false;
                }
            }

            for (Conversation.ChildrenMember child : mConversation.getMembers().getChildren()) {
                for (Conversation.ChildrenMember.ChildGuardian guardian : child.getGuardians()) {
                    if (guardian.getLastReadMessageIndex() < message.getMessageIndex()) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * The profile block shows only for other users' non-system messages. Avatar URLs are
         * sorted as strings; the first becomes the round main picture and the rest go to a
         * horizontal list of 20 dp avatars. A teacher author yields a single URL, which leaves
         * that list empty.
         */
        private void bindUserProfile() {
            if (isMyMessage(message) || message.isSystemMessage()) {
                userProfile.setVisibility(View.GONE);
            } else {
                userProfile.setVisibility(View.VISIBLE);
                List<String> avatarUrls = getAuthorAvatars(message);

                Collections.sort(avatarUrls);
                String avatar = null;

                if (!avatarUrls.isEmpty()) {
                    avatar = avatarUrls.get(0);
                    avatarUrls.remove(0);
                }

                if (avatar != null) {
                    Glide.with(chatUserPicture.getContext()).load(avatar)
                            .bitmapTransform(GlideUtils.roundTransformation)
                            .into(chatUserPicture);
                } else {
                    Glide.with(chatUserPicture.getContext()).load(R.drawable.peopleplaceholder).into(chatUserPicture);
                }

                // A fresh adapter and layout manager are set on every bind.
                ChildrenAvatarsAdapter adapter = new ChildrenAvatarsAdapter(avatarUrls);
                adapter.setAvatarSize((int) AppUtils.dpToPx(20));
                chatAvatars.setAdapter(adapter);
                chatAvatars.setLayoutManager(new LinearLayoutManager(chatUserPicture.getContext(), LinearLayoutManager.HORIZONTAL, false));

                SpannableString childName = new SpannableString(getChildName(itemView.getContext(), message));
                childName.setSpan(new ForegroundColorSpan(Color.BLACK), 0 , childName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                chatUserChildName.setText(childName);
                String parentName = getParentName(message);
                // When the child name came out as the deleted-user string, the guardian line is
                // dropped: getGuardianName turns null into an empty string, which hides the line.
                if (itemView.getContext().getString(R.string.deleted_user).equals(childName.toString())) {
                    parentName = null;
                }
                SpannableString guardianName = getGuardianName(itemView.getContext(), message, parentName);
                chatUserParentName.setText(guardianName);
                chatUserParentName.setVisibility(TextUtils.isEmpty(guardianName) ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * Selection depends on mSelectedMessages.contains and thus on Message equality. Unselected
         * rows get colour 0, which is fully transparent.
         */
        private void bindSelection() {
            boolean isSelected = mSelectedMessages.contains(message);
            itemView.setBackgroundColor(isSelected ? ContextCompat.getColor(itemView.getContext(), R.color.kindieblue) : 0);
            // setBackgroundColor leaves a ColorDrawable as background, so getBackground returns a
            // drawable here.
            itemView.getBackground().setAlpha(ALPHA_VALUE);
        }

        /**
         * Matches are found on lowercased text with a quoted pattern, so the search ignores case
         * and treats regex characters in the query literally. For the query "Hi" in "hi there, HI"
         * the spans cover 0 to 2 and 10 to 12.
         */
        private void bindMsg() {
            CharSequence txt = message.getText();
            if (TextUtils.isEmpty(mQuery) || TextUtils.isEmpty(txt)) {
                tvMessage.setText(txt);
            } else {
                String query = mQuery.toLowerCase();
                SpannableStringBuilder sb = new SpannableStringBuilder(txt);
                Pattern pattern = Pattern.compile(Pattern.quote(query));
                Matcher matcher = pattern.matcher(String.valueOf(txt).toLowerCase());
                while (matcher.find()) {
                    sb.setSpan(new BackgroundColorSpan(Color.parseColor("#03FC00")), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tvMessage.setText(sb);
            }
            tvMessage.setVisibility(TextUtils.isEmpty(txt) ? View.GONE : View.VISIBLE);

            if (message.isSystemMessage()) {
                tvMessage.setTextColor(ContextCompat.getColor(tvMessage.getContext(), R.color.black));
                tvMessage.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            } else {
                tvMessage.setGravity(Gravity.LEFT);
                if (isMyMessage(message)) {
                    tvMessage.setTextColor(ContextCompat.getColor(tvMessage.getContext(), R.color.white));
                } else {
                    tvMessage.setTextColor(ContextCompat.getColor(tvMessage.getContext(), R.color.black));
                }
            }

            // LinkMovementMethod makes the URL spans respond to taps.
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
            tvMessage.setLinkTextColor(ContextCompat.getColor(tvMessage.getContext(), R.color.link_color));

            // Linkify adds URL spans for web addresses. The text is only a Spannable when spans
            // are present, hence the check, and each URL span is swapped for a
            // NonLongClickableUrlSpan over the same range with the same flags.
            Linkify.addLinks(tvMessage, Linkify.WEB_URLS);
            CharSequence text = tvMessage.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) text;
                URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);

                for (URLSpan urlSpan : urlSpans) {
                    NonLongClickableUrlSpan myURLSpan = new NonLongClickableUrlSpan(urlSpan.getURL());
                    sp.setSpan(myURLSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), sp.getSpanFlags(urlSpan));
                    sp.removeSpan(urlSpan);
                }
                tvMessage.setText(sp);
            }

        }

        /**
         * System messages sit centred on their own background; the user's own messages use the
         * green bubble aligned right and others the orange bubble aligned left.
         */
        private void bindBg() {
            if (message.isSystemMessage()) {
                messageContainer.setBackgroundResource(R.drawable.bg_chat_system);
                ((LinearLayout.LayoutParams) messageContainer.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            } else {
                if (isMyMessage(message)) {
                    messageContainer.setBackgroundResource(R.drawable.speech_bubble_green);
                    ((LinearLayout.LayoutParams) messageContainer.getLayoutParams()).gravity = Gravity.RIGHT;
                } else {
                    messageContainer.setBackgroundResource(R.drawable.speech_bubble_orange);
                    ((LinearLayout.LayoutParams) messageContainer.getLayoutParams()).gravity = Gravity.LEFT;
                }
            }
        }

        /**
         * The time text is white on the user's own messages, black on others, and hidden for
         * system messages.
         */
        private void bindTime() {
            if (isMyMessage(message)) {
                time.setTextColor(ContextCompat.getColor(time.getContext(), R.color.white));
            } else {
                time.setTextColor(ContextCompat.getColor(time.getContext(), R.color.black));
            }
            time.setText(getFormattedTime(DateTime.parse(message.getCreated())));
            time.setVisibility(message.isSystemMessage() ? View.GONE : View.VISIBLE);
        }

        private void bindEdited() {
            if (isMyMessage(message)) {
                edited.setTextColor(ContextCompat.getColor(edited.getContext(), R.color.white));
            } else {
                edited.setTextColor(ContextCompat.getColor(edited.getContext(), R.color.black));
            }
            // Visible whenever the message has any edited value; the label is the edited string in
            // lower case.
            edited.setVisibility(message.getEdited() != null ? View.VISIBLE : View.GONE);
            edited.setText(edited.getContext().getString(R.string.edited).toLowerCase());
        }

        /**
         * The DateTime is reduced to milliseconds and printed as hours and minutes in 24-hour form
         * by the formatter.
         */
        private String getFormattedTime(DateTime dateTime) {
            long messageDateInMS = dateTime.toDateTime(DateTimeZone.UTC).toDate().getTime();

            return DateTimeFormat.forPattern("HH:mm").print(messageDateInMS);
        }

        /**
         * Loads a video frame off the main thread. onPreExecute tags the image view with the path
         * and shows a placeholder; doInBackground reads a frame with MediaMetadataRetriever.
         * onPostExecute applies the frame only if the view's tag still holds this path, so a view
         * rebound to other content in the meantime keeps that content. Failures are logged and
         * leave the placeholder.
         */
        protected void setVideoBitmap(final ImageView iv, final ImageView ivIcon, final String path) {
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    iv.setTag(R.id.iv_photo, path);
                    iv.setImageResource(R.drawable.gallery_placeholder);
                }

                @Override
                protected Bitmap doInBackground(Void... voids) {
                    Bitmap bitmap = null;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {

                        // An empty header map is passed along with the path to setDataSource.
                        Map headers = new HashMap();
                        retriever.setDataSource(path,  headers);
                        // getFrameAtTime without arguments lets the retriever choose which frame
                        // to return.
                        bitmap = retriever.getFrameAtTime();
                        retriever.release();

                    } catch (Exception e) {
                        Log.e("MessageAdapter", "setVideoBitmap", e);
                    }
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap != null && TextUtils.equals(path, (String) iv.getTag(R.id.iv_photo))) {
                        iv.setImageBitmap(bitmap);
                        ivIcon.setVisibility(View.VISIBLE);
                    }
                }
            }.execute();

        }


        /**
         * Fills a file row: name and format icon come from the attachment, while background, text
         * and icon tints and alignment follow the sender. Tapping the row selects the message in
         * multi-choice mode or opens the file; the download button calls onDownloadClick in every
         * mode.
         */
        protected void bindOtherMediaAttachment(TextView textView, ImageView format, LinearLayout linearLayout, ImageView download, Attachment attachment) {
            textView.setText(attachment.getFilename());
            format.setImageResource(FormatUtils.getPreviewResFromFormatType(attachment.getFormat()));

            if (isMyMessage(message)) {
                linearLayout.setBackgroundResource(R.drawable.bg_attach_blue);
                textView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                ((LinearLayout.LayoutParams) linearLayout.getLayoutParams()).gravity = Gravity.RIGHT;
                ImageViewCompat.setImageTintList(format, ColorStateList.valueOf(ContextCompat.getColor(format.getContext(), R.color.white)));
                ImageViewCompat.setImageTintList(download, ColorStateList.valueOf(ContextCompat.getColor(format.getContext(), R.color.white)));

            } else {
                linearLayout.setBackgroundResource(R.drawable.bg_attach_grey);
                textView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
                ((LinearLayout.LayoutParams) linearLayout.getLayoutParams()).gravity = Gravity.LEFT;
                ImageViewCompat.setImageTintList(format, ColorStateList.valueOf(ContextCompat.getColor(format.getContext(), R.color.black)));
                ImageViewCompat.setImageTintList(download, ColorStateList.valueOf(ContextCompat.getColor(format.getContext(), R.color.black)));
            }
            linearLayout.setOnClickListener(view -> {
                if (listener != null) {
                    if (mIsMultiChoiceMode) {
                        listener.onMessageChecked(message);
                    } else {
                        listener.onMediaClick(attachment);
                    }
                }
            });
            download.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onDownloadClick(attachment);
                }
            });
        }
    }

    /**
     * Row for a single file attachment, bound through the shared bindOtherMediaAttachment.
     */
    private class MediaViewHolder extends BaseViewHolder  implements View.OnClickListener {
        TextView tvMediaLink;
        ImageView tvFormat;
        ImageView ivDownload;
        LinearLayout llContent;
        private Attachment attachment;

        public MediaViewHolder(View itemView, TextView tvMediaLink, ImageView tvFormat, LinearLayout llContent, ImageView ivDownload) {
            super(itemView);
            this.tvMediaLink = tvMediaLink;
            this.tvFormat = tvFormat;
            this.llContent = llContent;
            this.ivDownload = ivDownload;
            itemView.setOnClickListener(this);
        }

        private void bind(Attachment attachment) {
            super.bind(attachment.getMessage());
            this.attachment = attachment;

            bindOtherMediaAttachment(tvMediaLink, tvFormat, llContent, ivDownload, attachment);

        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (mIsMultiChoiceMode) {
                    listener.onMessageChecked(message);
                } else {
                    listener.onMediaClick(attachment);
                }
            }
        }
    }

    /**
     * Callbacks for the taps and long presses the rows produce; each call site checks for a null
     * listener first.
     */
    public interface OnMediaClickListener {

        void onPhotoClick(Attachment attachment);
        void onMediaClick(Attachment attachment);
        void onMediaAttachmentsClick(List<Attachment> attachments);
        void onMultipleMediaClick(List<Attachment> attachments, Attachment clickedAttachment);
        void onMessageLongClick(Message message);
        void onDownloadClick(Attachment attachment);
        void onMessageChecked(Message message);
    }

    /**
     * Decides colours, alignment, ticks and whether the author profile shows for a message.
     */
    protected abstract boolean isMyMessage(Message message);

    /**
     * Null gives an empty string, which hides the guardian line; a non-empty value is shown in
     * grey; an empty string gives the educator label in parentheses, also in grey.
     */
    protected SpannableString getGuardianName(Context context, Message message, String parentData) {
        SpannableString guardianName;
        if (!TextUtils.isEmpty(parentData)) {
            guardianName = new SpannableString(parentData);
            guardianName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.grey)), 0 , guardianName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (parentData == null) {
            guardianName = new SpannableString("");
        } else {
            guardianName = new SpannableString("(" + context.getString(R.string.educator) + ")");
            guardianName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.grey)), 0, guardianName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return guardianName;
    }

    /**
     * Screen width less 32 dp, fixed once in the constructor.
     */
    private final int mScreenWidthWithoutMargins;

    /**
     * Joins the sorted names of the children linked to the author with ", ", using the
     * deleted-user string for any child missing from the participants. A teacher with the author's
     * id has their name appended. For example children Ana and Ben give "Ana, Ben", and an empty
     * result becomes the deleted-user string.
     */
    protected String getChildName(final Context context, final Message message) {
        long participantId = message.getMessageAuthor().getAuthor().getParticipantId();
        StringBuilder childrenNames = new StringBuilder();

        List<Conversation.ChildrenMember> guardianChildForConversation = ConversationType.getGuardianChildForConversation(mConversation, participantId);
        Collections.sort(guardianChildForConversation);

        List<String> names = new ArrayList<>();
        for (Conversation.ChildrenMember childrenMember : guardianChildForConversation) {
            ConversationChildren conversationChildren = ConversationType.findChild(childrenMember, mConversationParticipants.getChildren());
            if (conversationChildren == null) {
                names.add(context.getString(R.string.deleted_user));
            } else {
                names.add(conversationChildren.getName());
            }
        }

        childrenNames.append(TextUtils.join(", ", names));

        List<ConversationTeacher> conversationTeachers = mConversationParticipants.getTeachers();
        for (ConversationTeacher teacher : conversationTeachers) {
            if (teacher.getParticipantId() == participantId) {
                childrenNames.append(teacher.getName());
            }
        }

        if (childrenNames.toString().isEmpty()) {
            return context.getString(R.string.deleted_user);
        }
        return childrenNames.toString();
    }


    /**
     * A teacher author returns one avatar at once. Otherwise each linked child found among the
     * participants adds its avatar and missing children are skipped, so the list may be empty,
     * which bindUserProfile shows as a placeholder picture.
     */
    protected List<String> getAuthorAvatars(Message message) {
        List<String> avatars = new ArrayList<>();
        long participantId = message.getMessageAuthor().getAuthor().getParticipantId();

        List<ConversationTeacher> conversationTeachers = mConversationParticipants.getTeachers();
        for (ConversationTeacher teacher : conversationTeachers) {
            if (teacher.getParticipantId() == participantId) {
                avatars.add(teacher.getProfilePicture().getUrl());
                return avatars;
            }
        }

        List<Conversation.ChildrenMember> guardianChildForConversation = ConversationType.getGuardianChildForConversation(mConversation, participantId);
        Collections.sort(guardianChildForConversation);

        for (Conversation.ChildrenMember childrenMember : guardianChildForConversation) {
            ConversationChildren conversationChildren = ConversationType.findChild(childrenMember, mConversationParticipants.getChildren());
            if (conversationChildren == null) {
                //it's deleted user, missing for some reason from participants list
                continue;
            }
            avatars.add(conversationChildren.getProfilePicture().getUrl());
        }
        return avatars;
    }


}
