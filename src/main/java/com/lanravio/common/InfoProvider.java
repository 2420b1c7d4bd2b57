/*
 * Supplies the current user's id, the current teacher (possibly null) and the children, which
 * callers may force to reload.
 */
package com.lanravio.common;

import com.lanravio.common.pojo.ConversationChildren;
import com.lanravio.common.pojo.ConversationTeacher;

import javax.annotation.Nullable;

public interface InfoProvider {
    long getCurrentUserId();
    @Nullable ConversationTeacher getCurrentTeacher();
    ConversationChildren getCurrentChildren(boolean forceReload);
}
