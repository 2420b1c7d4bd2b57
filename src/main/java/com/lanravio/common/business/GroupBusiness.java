package com.lanravio.common.business;

import com.lanravio.common.LanraVioApp;
import com.lanravio.common.R;
import com.lanravio.common.network.NetworkAsyncTask;
import com.lanravio.common.network.groups.GetGroups;
import com.lanravio.common.pojo.Group;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This singleton manages the Groups and keeps the synchronized list
 * of all the Groups
 */
public class GroupBusiness extends ContainerBusiness {

    /**
     * Sentinel ids: -1 for the synthetic "All" group, 0 for no group, -2 for teachers.
     */
    public static final long ALL_GROUP_ID = -1;
    public static final long NO_GROUP_ID = 0;
    public static final long TEACHERS_GROUP_ID = -2;

    protected static volatile GroupBusiness instance = null;
    protected Group allGroup;

    /**
     * Copy-on-write lists let the UI iterate while a background load replaces or rebuilds them.
     * They are static, so the teacher app's subclass, which takes over the singleton, keeps what
     * was loaded before.
     */
    protected static List<Group> realGroups = new CopyOnWriteArrayList<>();
    protected static List<Group> allGroups = new CopyOnWriteArrayList<>();

    /**
     * Double-checked locking on a volatile field, so other threads never see a half-built
     * instance.
     */
    public static GroupBusiness getInstance() {
        GroupBusiness result = instance;
        if (result == null)
            synchronized (GroupBusiness.class) {
                result = instance;
                if (result == null) {
                    result = new GroupBusiness();

                    // The "All" group is created locally and always sits first in allGroups.
                    result.allGroup = new Group();
                    result.allGroup.setId(ALL_GROUP_ID);
                    result.allGroup.setName(LanraVioApp.getApp().getString(R.string.All));
                    result.initAllGroups();
                    // publish only once fully initialized
                    instance = result;
                }
            }
        return result;
    }

    /**
     * This method searches in the synchronized list of all groups for the one with a specified id
     * @param id the id of the group
     * @return the group if found; null otherwise
     */
    public Group getGroup(long id) {
        for (Group group : allGroups) {
            if (group.getId() == id)
                return group;
        }
        return null;
    }

    /**
     * This method searches in the synchronized list of all groups for the one with a specified fullname
     * @param name the name of the group
     * @return the group if found; null otherwise
     */
    public Group getGroup(String name) {
        for (Group group : allGroups) {
            if (group.getName().equals(name))
                return group;
        }
        return null;
    }

    abstract public static class LoadGroupsTask extends NetworkAsyncTask<List<Group>> {

        @Override
        protected List<Group> doNetworkTask() throws Exception {

            // Runs off the main thread, so realGroups is swapped and allGroups rebuilt before
            // observers are told on the main thread.
            getInstance().realGroups = GetGroups.getGroups(false);
            getInstance().initAllGroups();
            return getInstance().realGroups;
        }

        @Override
        protected void onPostExecute(List<Group> groups) {
            super.onPostExecute(groups);

            getInstance().setChanged();
            getInstance().notifyObservers(groups);
        }

    }

    abstract public static class LoadTeacherGroupsTask extends LoadGroupsTask {

        @Override
        protected List<Group> doNetworkTask() throws Exception {

            // Same load as the parent, but asks for teacher groups.
            getInstance().realGroups = GetGroups.getGroups(true);
            getInstance().initAllGroups();
            return getInstance().realGroups;
        }
    }

    @Override
    public List<?> getContainers(boolean forceReload) {
        return Collections.emptyList();
    }

    /**
     * Rebuilds allGroups as "All" followed by the real groups; a null realGroups leaves only
     * "All".
     */
    public void initAllGroups() {

        allGroups.clear();
        allGroups.add(allGroup);
        if (realGroups != null)
            allGroups.addAll(realGroups);
    }
}
