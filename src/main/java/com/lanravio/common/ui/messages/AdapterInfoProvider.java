/*
 * Contract for a helper that gives a messages adapter its avatar strings and a styled participants
 * line for a conversation.
 */
package com.lanravio.common.ui.messages;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.lanravio.common.pojo.Conversation;
import com.lanravio.common.pojo.ConversationChildren;
import com.lanravio.common.pojo.ConversationTeacher;
import com.lanravio.common.pojo.ConversationType;

import java.util.List;

public interface AdapterInfoProvider {
    /**
     * Receives the teacher and child lists together with a user id and returns one list of
     * strings.
     */
    List<String> getAvatars(List<ConversationTeacher> teachers, List<ConversationChildren> children, long userId);

    /**
     * Returns styled text built from a context, the conversation members, both participant lists,
     * the current user id and the conversation type.
     */
    SpannableStringBuilder getNotGroupChatParticipants(Context context, Conversation.Members members,
        List<ConversationTeacher> allTeachers, List<ConversationChildren> childrenConversationChildrenList,
        long currentUserId, ConversationType conversationType);
}
