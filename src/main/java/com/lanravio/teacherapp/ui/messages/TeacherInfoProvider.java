package com.lanravio.teacherapp.ui.messages;

import com.lanravio.common.InfoProvider;
import com.lanravio.common.pojo.ConversationChildren;
import com.lanravio.common.pojo.ConversationTeacher;
import com.lanravio.common.pojo.Teacher;
import com.lanravio.common.pojo.UserType;
import com.lanravio.common.pojo.event.ProfilePicture;
import com.lanravio.teacherapp.business.TeacherBusiness;

/**
 * The signed-in teacher as the current conversation user. A teacher's participant id is the
 * teacher id (CreateTeacherConversationsTask matches them the same way). A teacher has no child
 * of their own, so there are no current children.
 */
public class TeacherInfoProvider implements InfoProvider {

    @Override
    public long getCurrentUserId() {
        Teacher teacher = TeacherBusiness.getInstance().getCurrentTeacher();
        // -1 when no teacher is signed in; callers compare and send this value without checking
        // it.
        return teacher == null ? -1 : teacher.getId();
    }

    @Override
    public ConversationTeacher getCurrentTeacher() {
        Teacher teacher = TeacherBusiness.getInstance().getCurrentTeacher();
        if (teacher == null) {
            return null;
        }
        // The picture carries only the teacher's profile picture URL.
        ProfilePicture profilePicture = new ProfilePicture();
        profilePicture.setUrl(teacher.getProfilePictureUrl());
        return new ConversationTeacher(teacher.getId(), profilePicture, teacher.getName(), UserType.EDUCATOR);
    }

    @Override
    public ConversationChildren getCurrentChildren(boolean forceReload) {
        // Always null, never an empty object, so callers must handle null.
        return null;
    }
}
