package com.lanravio.common.ui.messages;

import androidx.recyclerview.widget.DiffUtil;

import com.lanravio.common.pojo.Attachment;
import com.lanravio.common.pojo.Message;

import java.util.List;
import java.util.Objects;

import org.joda.time.DateTime;

/**
 * Compares the old and new rows of MessageAdapter: messages by index, date headers by instant,
 * standalone attachment rows by their message and file.
 */
public class MessagesDiffUtil extends DiffUtil.Callback {

    private final List<Object> oldItems;
    private final List<Object> newItems;

    public MessagesDiffUtil(List<Object> oldItems, List<Object> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldItems.get(oldItemPosition);
        Object newItem = newItems.get(newItemPosition);
        // Rows of different types never match, so a row that changes type is removed and inserted
        // again.
        if (oldItem instanceof Message && newItem instanceof Message) {
            return ((Message) oldItem).getMessageIndex() == ((Message) newItem).getMessageIndex();
        } else if (oldItem instanceof DateTime && newItem instanceof DateTime) {
            // isEqual compares the instant only, so the same moment in another time zone is the
            // same header.
            return ((DateTime) oldItem).isEqual((DateTime) newItem);
        } else if (oldItem instanceof Attachment && newItem instanceof Attachment) {
            Attachment oldAttachment = (Attachment) oldItem;
            Attachment newAttachment = (Attachment) newItem;
            // An attachment row with no message never matches, so it is replaced on every diff.
            // Otherwise both the message index and the URL must agree; two null URLs count as
            // equal.
            return oldAttachment.getMessage() != null && newAttachment.getMessage() != null
                    && oldAttachment.getMessage().getMessageIndex() == newAttachment.getMessage().getMessageIndex()
                    && Objects.equals(oldAttachment.getUrl(), newAttachment.getUrl());
        }
        return false;
    }

    /**
     * A message kept as the same object (older pages prepended, a sent message appended) needs no
     * rebind; in-place edits notify the adapter themselves. A reloaded message is a new object and
     * is rebound, since its read ticks depend on the conversation, not on the message.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldItems.get(oldItemPosition);
        if (oldItem instanceof Message) {
            // Reference equality, not equals.
            return oldItem == newItems.get(newItemPosition);
        }
        // Matched date headers and attachment rows are never rebound.
        return true;
    }
}
