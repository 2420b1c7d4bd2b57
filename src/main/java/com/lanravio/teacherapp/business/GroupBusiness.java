package com.lanravio.teacherapp.business;

import com.lanravio.common.LanraVioApp;
import com.lanravio.common.R;
import com.lanravio.common.pojo.Group;
import com.lanravio.common.pojo.Teacher;

import java.util.ArrayList;
import java.util.List;

/**
 * The teacher app's groups. Its instance takes over the common GroupBusiness singleton (the group
 * lists are static there), so groups loaded by the common tasks are read and observed here.
 */
public class GroupBusiness extends com.lanravio.common.business.GroupBusiness {

    public static GroupBusiness getInstance() {
        // Fast path without the lock. The field may hold a plain common instance, which does not
        // count.
        com.lanravio.common.business.GroupBusiness result = instance;
        if (result instanceof GroupBusiness) {
            return (GroupBusiness) result;
        }
        synchronized (com.lanravio.common.business.GroupBusiness.class) {
            // Check again under the same lock the common class would use, since another thread may
            // have replaced the instance already.
            if (!(instance instanceof GroupBusiness)) {
                GroupBusiness business = new GroupBusiness();
                business.allGroup = new Group();
                business.allGroup.setId(ALL_GROUP_ID);
                business.allGroup.setName(LanraVioApp.getApp().getString(R.string.All));
                business.initAllGroups();
                // The instance is published only after the "All" group and the group lists are set
                // up.
                instance = business;
            }
            return (GroupBusiness) instance;
        }
    }

    /**
     * @param teacher the teacher whose groups are wanted; null or a teacher without groups gets
     *                every group
     * @param withAllGroup whether the "All" group comes first
     * @return a new list the caller may change
     */
    public List<Group> getTeacherGroups(Teacher teacher, boolean withAllGroup) {
        List<Group> result = new ArrayList<>();
        if (withAllGroup) {
            // This is the same "All" object on every call, so a change to it shows everywhere.
            result.add(allGroup);
        }
        List<Long> groupIds = teacher != null ? teacher.getGroups() : null;
        for (Group group : realGroups) {
            // A teacher with no group list or an empty one sees every group.
            if (groupIds == null || groupIds.isEmpty() || groupIds.contains(group.getId())) {
                result.add(group);
            }
        }
        return result;
    }
}
