/*
 * Keeps one shared, in-memory list of the children, with their statuses and selection flags, and
 * lets screens filter, count and select them and then run network actions on them.
 * LoadChildrenTask fills the list and an id index. LoadChildrenStatusTask and
 * GetChildrenProfilesAsyncTask merge server data into those same Child objects. The filters read
 * the list by group, place, presence and search text. The nested tasks call the server first, then
 * change the local Child objects. Every change ends with setChanged followed by notifyObservers,
 * so registered observers redraw. The argument passed to observers is sometimes one child,
 * sometimes a list and sometimes a status set.
 */
package com.lanravio.teacherapp.business;

import android.util.Log;

import com.lanravio.common.business.ChildHelper;
import com.lanravio.common.network.children.GetChildProfile;
import com.lanravio.common.network.children.GetChildren;
import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.ChildProfile;
import com.lanravio.teacherapp.network.NetworkAsyncTaskTeacher;
import com.lanravio.teacherapp.network.children.GetChildrenProfiles;
import com.lanravio.teacherapp.network.children.GetChildrenStatuses;
import com.lanravio.teacherapp.network.children.PatchSignins;
import com.lanravio.teacherapp.network.children.PostSignins;
import com.lanravio.teacherapp.network.groups.DeleteTemporaryGroup;
import com.lanravio.teacherapp.network.groups.PatchTemporaryGroup;
import com.lanravio.teacherapp.network.groups.PostTemporaryGroup;
import com.lanravio.teacherapp.network.naps.PatchNap;
import com.lanravio.teacherapp.network.naps.PostNap;
import com.lanravio.teacherapp.pojo.ChildStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Lazily created singleton that observers subscribe to; the nested task classes write its private
 * fields directly.
 */
public class ChildBusiness extends Observable {

    private static ChildBusiness instance;
    /**
     * Id index over the same Child objects as children; it stays null until LoadChildrenTask runs,
     * so getChild returns null before the first load.
     */
    private Map<Long, Child> childrenById;
    /**
     * Replaced as a whole by the load tasks rather than edited in place; it starts empty, so the
     * filters below work before any load.
     */
    private volatile List<Child> children = new ArrayList<>();
    /**
     * Last status set fetched from the server; it is kept so that a later children load can apply
     * it to fresh Child objects.
     */
    private Set<ChildStatus> latestStatuses;

    private ChildBusiness() {
    }

    /**
     * Created on first call and the same object is returned afterwards; the nested tasks reach the
     * shared state only through here.
     */
    public static ChildBusiness getInstance() {
        if (instance == null) {
            instance = new ChildBusiness();
        }
        return instance;
    }

    public List<Child> getChildren() {
        return children;
    }

    /**
     * Copies each matching status onto its Child in place and returns the same list object, not a
     * copy. Children with no status keep their earlier values. If the list is empty or no statuses
     * were loaded yet, nothing is changed and nothing is sorted.
     */
    private List<Child> updateChildrenWithStatus() {
        if (children != null && !children.isEmpty() && latestStatuses != null) {
            Map<Long, ChildStatus> statuses = toMap(latestStatuses);
            for (Child child : children) {
                ChildStatus status = statuses.get(child.getId());
                if (status != null) {
                    child.setPresence(status.getPresence());
                    child.setCurrentPlaceId(status.getCurrentPlaceId());
                    child.setTemporaryGroupUrl(status.getTemporaryGroupUrl());
                    child.setTemporaryGroupId(status.getTemporaryGroupId());
                    child.setStartedNapping(status.getStartedNapping());
                    child.setUnreadMessages(status.getUnreadMessages());
                }
            }
            // Sorting uses Child's own ordering and happens only when a merge was done.
            Collections.sort(children);
        }
        return children;
    }

    /**
     * If several statuses share a child id, the last one put wins, and the iteration order of the
     * Set decides which one that is.
     */
    private Map<Long, ChildStatus> toMap(Set<ChildStatus> latestStatuses) {
        Map<Long, ChildStatus> map = new HashMap<>();
        for (ChildStatus status : latestStatuses) {
            map.put(status.getChildId(), status);
        }
        return map;
    }

    /**
     * Same keying as the status overload; for a list with duplicate child ids, the later entry
     * wins.
     */
    private Map<Long, ChildProfile> toMap(Collection<ChildProfile> childProfiles) {
        Map<Long, ChildProfile> map = new HashMap<>();
        for (ChildProfile childProfile : childProfiles) {
            map.put(childProfile.getChildId(), childProfile);
        }
        return map;
    }

    /**
     * A child with no matching profile gets null, which clears any profile it had before.
     */
    private void mergeChildrenWithProfiles(List<Child> children, List<ChildProfile> childProfiles) {
        Map<Long, ChildProfile> mapChildProfiles = toMap(childProfiles);
        for (Child child : children) {
            ChildProfile childProfile = mapChildProfiles.get(child.getId());
            child.setChildProfile(childProfile);
        }
    }

    /**
     * All three filters must pass. A groupId of -1 turns off the single-group test, and a null or
     * empty groupIds turns off the group-list test. Example: groupId 5, groupIds [5, 7],
     * presentToday true counts a child in current group 5 only if its status is 1; a child in
     * group 7 fails the groupId test.
     */
    public int getNumberTotalChildrenInGroup(long groupId, List<Long> groupIds, boolean presentToday) {
        if (children == null) {
            return 0;
        }
        int result = 0;
        for (int i = 0; i < children.size(); i++) {
            Child child = children.get(i);
            boolean childInGroupIds = true;
            if (groupIds != null && (!groupIds.isEmpty())) {
                // Group tests use the child's current group from ChildHelper, not getGroupId.
                childInGroupIds = groupIds.contains(ChildHelper.getCurrentGroup(child));
            }
            boolean childInGroup = true;
            if (groupId != -1) {
                if (ChildHelper.getCurrentGroup(child) != groupId) {
                    childInGroup = false;
                }
            }
            boolean isPresent = true;
            if (presentToday) {
                int status = ChildHelper.getStatus(child);
                if (status != 1) {
                    isPresent = false;
                }
            }
            if (childInGroupIds && childInGroup && isPresent) {
                result++;
            }
        }
        return result;
    }

    /**
     * Same group filters as the count above, without the presence test, and it returns the
     * children instead of a count.
     */
    public List<Child> getChildren(long groupId, List<Long> groupIds) {
        List<Child> result = new ArrayList<>();
        if (children == null) {
            return result;
        }
        for (int i = 0; i < children.size(); i++) {
            Child child = children.get(i);
            boolean childInGroupIds = true;
            if (groupIds != null && (!groupIds.isEmpty())) {
                childInGroupIds = groupIds.contains(ChildHelper.getCurrentGroup(child));
            }
            boolean childInGroup = true;
            if (groupId != -1) {
                if (ChildHelper.getCurrentGroup(child) != groupId) {
                    childInGroup = false;
                }
            }
            if (childInGroupIds && childInGroup) {
                result.add(child);
            }
        }
        return result;
    }

    public int getNumberPresentChildrenInPlace(long place, List<Long> groupIds) {
        return getChildrenForPlace(place, groupIds).size();
    }

    /**
     * Place has no -1 wildcard and must match exactly. groupIds narrows the result only when it is
     * non-empty.
     */
    public List<Child> getChildrenForPlace(long place, List<Long> groupIds) {
        List<Child> result = new ArrayList<>();
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                Child child = children.get(i);
                boolean groupInClass = true;
                if ((groupIds != null) && (!groupIds.isEmpty())) {
                    groupInClass = groupIds.contains(ChildHelper.getCurrentGroup(child));
                }
                if ((ChildHelper.getPlace(child) == place) && groupInClass) {
                    result.add(child);
                }
            }
        }
        return result;
    }

    /**
     * Combines place, group-list, single-group and text filters. search must not be null. An empty
     * search matches every child, since every string contains "".
     */
    public synchronized List<Child> getChildren(long groupId, long place, String search, boolean presentToday, List<Long> groupIds) {
        if (children == null) {
            return Collections.emptyList();
        }
        List<Child> result = new ArrayList<>();
        for (int i = 0; i < children.size(); i++) {
            Child child = children.get(i);
            boolean childInPlace = (ChildHelper.getPlace(child) == place);
            // With presentToday, a child whose status is 2 is kept even when it is not at the
            // requested place.
            if (!childInPlace && presentToday && (ChildHelper.getStatus(child) == 2)) {
                childInPlace = true;
            }
            boolean groupInClass = true;
            if ((groupIds != null) && (!groupIds.isEmpty())) {
                groupInClass = groupIds.contains(ChildHelper.getCurrentGroup(child));
            }
            boolean groupContains = (ChildHelper.getCurrentGroup(child) == (groupId) || groupId == -1);
            if (childInPlace && groupInClass && groupContains) {
                boolean passesSearch = false;
                // Case-insensitive substring match on name, then nickname, then the decimal id.
                // Example: search "12" matches the child with id 3120.
                if (child.getName().toLowerCase().contains(search.toLowerCase())) {
                    passesSearch = true;
                } else if (child.getNickname() != null && child.getNickname().toLowerCase().contains(search.toLowerCase())) {
                    passesSearch = true;
                } else if (String.valueOf(child.getId()).toLowerCase().contains(search.toLowerCase())) {
                    passesSearch = true;
                }
                if (passesSearch) {
                    result.add(child);
                }
            }
        }
        return result;
    }

    /**
     * Uses the id index, so it finds only children from the last full load.
     */
    public Child getChild(long id) {
        if (childrenById == null) return null;
        return childrenById.get(id);
    }

    /**
     * Observers are notified only when the flag actually flips, and they receive the single Child.
     */
    public void selectChild(long childId, boolean selected) {
        Child child = getChild(childId);
        if (child != null) {
            if (child.isSelected() != selected) {
                child.setSelected(selected);
                ChildBusiness.getInstance().setChanged();
                ChildBusiness.getInstance().notifyObservers(child);
            }
        }
    }

    public void selectChildrenFromGroupAndPlace(long groupId, long place, String search, boolean presentToday, boolean selected, List<Long> groupIds) {
        List<Child> list = getChildren(groupId, place, search, presentToday, groupIds);
        selectChildren(list, presentToday, selected);
    }

    public void selectChildrenFromGroup(long groupId, boolean presentToday, boolean selected, List<Long> groupIds) {
        List<Child> list = getChildren(groupId, groupIds);
        selectChildren(list, presentToday, selected);
    }

    public void selectChildrenFromPlace(long place, boolean presentToday, boolean selected, List<Long> groupIds) {
        List<Child> list = getChildrenForPlace(place, groupIds);
        selectChildren(list, presentToday, selected);
    }

    /**
     * With presentToday, children whose status is not 1 are skipped and keep their current flag.
     * Observers are notified with the whole list even when no flag changed.
     */
    public void selectChildren(List<Child> list, boolean presentToday, boolean selected) {
        for (Child child : list) {
            if (presentToday) {
                int status = ChildHelper.getStatus(child);
                if (status != 1) {
                    continue;
                }
            }
            child.setSelected(selected);
        }
        ChildBusiness.getInstance().setChanged();
        ChildBusiness.getInstance().notifyObservers(list);
    }

    /**
     * Matches on getGroupId, the child's own group, whereas the filters above match on
     * ChildHelper's current group, so the two can pick different children.
     */
    public void selectAllChildren(long groupId) {
        Log.i(ChildBusiness.class.getSimpleName(), "selectAllChildren in group " + groupId);
        for (Child child : children) {
            if (child.getGroupId() == (groupId)) {
                if (!child.isSelected()) {
                    child.setSelected(true);
                }
            }
        }
        ChildBusiness.getInstance().setChanged();
        ChildBusiness.getInstance().notifyObservers(children);
    }

    /**
     * Same group match as selectAllChildren, only clearing flags. Observers receive the full
     * children list.
     */
    public void unselectAllChildern(long groupId) {
        Log.d(ChildBusiness.class.getSimpleName(), "unselectAllChildren in group");
        for ( Child child : children) {
            if (child.getGroupId() == (groupId)) {
                if (child.isSelected()) {
                    child.setSelected(false);
                }
            }
        }
        ChildBusiness.getInstance().setChanged();
        ChildBusiness.getInstance().notifyObservers(children);
    }

    public void unselectAllChildren() {
        Log.d(ChildBusiness.class.getSimpleName(), "unselectAllChildren");
        for (Child child : children) {
            if (child.isSelected()) {
                child.setSelected(false);
            }
        }
        ChildBusiness.getInstance().setChanged();
        ChildBusiness.getInstance().notifyObservers(children);
    }

    public Set<Child> getSelectedChildren() {
        Set<Child> result = new HashSet<>();
        for (Child child : children) {
            if (child.isSelected()) {
                result.add(child);
            }
        }
        return result;
    }

    public Set<Child> getGroupChildren(long groupId) {
        Set<Child> result = new HashSet<>();
        for (Child child : children) {
            if (child.getGroupId() == (groupId)) {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * A group is reported only when every child whose getGroupId equals it is selected. Example:
     * group 4 holds A and B; with only A selected, 4 is left out; with both selected, 4 is added
     * once. Each selected child triggers a full scan of the list through getGroupChildren.
     */
    public List<Long> getSelectedGroups() {
        List<Long> result = new ArrayList<>();
        Set<Child> selecteds = getSelectedChildren();
        for (Child child : selecteds) {
            long groupId = child.getGroupId();
            Set<Child> groupChildren = getGroupChildren(groupId);
            if (selecteds.containsAll(groupChildren)) {
                if (!result.contains(groupId)) {
                    result.add(groupId);
                }
            }
        }
        Log.d(ChildBusiness.class.getSimpleName(),"getSelectedGroups " + result);
        return result;
    }

    // Business operations

    public static class GetChildrenProfilesAsyncTask extends NetworkAsyncTaskTeacher<List<ChildProfile>> {

        /**
         * Observers get the full children list, not the profiles, because the profiles are already
         * merged into the children.
         */
        @Override
        protected void onPostExecute(List<ChildProfile> result) {
            super.onPostExecute(result);
            ChildBusiness.getInstance().setChanged();
            ChildBusiness.getInstance().notifyObservers(getInstance().children);
        }

        @Override
        protected List<ChildProfile> doNetworkTask() throws Exception {
            List<ChildProfile> childProfiles = GetChildrenProfiles.getProfiles();
            // The merge happens inside the network step, right after the fetch, and writes into
            // the Child objects that getChildren returns.
            getInstance().mergeChildrenWithProfiles(getInstance().getChildren(), childProfiles);
            return childProfiles;
        }
    }

    public static class EndNap extends NetworkAsyncTaskTeacher<Void> {

        private final Child child;

        public EndNap(Child child) {
            this.child = child;
        }

        /**
         * The napping time is cleared locally only here, after the server call has run.
         */
        @Override
        protected void onPostExecute(Void object) {
            super.onPostExecute(object);
            child.setStartedNapping(null);
            ChildBusiness.getInstance().setChanged();
            ChildBusiness.getInstance().notifyObservers(getInstance().children);
        }

        @Override
        protected Void doNetworkTask() throws Exception {
            PatchNap.endNap(child);
            return null;
        }


    }

    public static class StartNap extends NetworkAsyncTaskTeacher<Void> {

        private final Child child;

        public StartNap(Child child) {
            this.child = child;
        }

        /**
         * The start time recorded locally is this device's clock at this moment, not a time
         * returned by the server.
         */
        @Override
        protected void onPostExecute(Void object) {
            super.onPostExecute(object);
            child.setStartedNapping(new DateTime());
            ChildBusiness.getInstance().setChanged();
            ChildBusiness.getInstance().notifyObservers(getInstance().children);
        }

        @Override
        protected Void doNetworkTask() throws Exception {
            PostNap.startNap(child);
            return null;
        }


    }

    public static class ChangeGroupTemporarily extends NetworkAsyncTaskTeacher<String> {

        Child child;
        long groupId;

        public ChangeGroupTemporarily(Child child, long groupId) {
            this.child = child;
            this.groupId = groupId;
        }

        /**
         * A null URL means no temporary group remains, so the id is reset to 0 together with the
         * URL. This also covers a delete, which returns null.
         */
        @Override
        protected void onPostExecute(String tempGroupUrl) {
            super.onPostExecute(tempGroupUrl);
            if (tempGroupUrl == null) {
                child.setTemporaryGroupId(0L);
            } else {
                child.setTemporaryGroupId(groupId);
            }
            child.setTemporaryGroupUrl(tempGroupUrl);
            ChildBusiness.getInstance().setChanged();
            ChildBusiness.getInstance().notifyObservers(getInstance().children);
        }

        /**
         * With an existing temporary assignment and a target equal to the child's own group, the
         * assignment is deleted. With a different target it is patched. With no assignment it is
         * posted. Example: home group 3 with a temporary URL and groupId 3 gives a delete, then id
         * 0 and URL null.
         */
        @Override
        protected String doNetworkTask() throws Exception {
            String tempGroupUrl = null;
            if (child.getTemporaryGroupUrl() != null) {
                if (groupId == child.getGroupId()) {
                    DeleteTemporaryGroup.deleteGroupAssignment(child.getTemporaryGroupUrl());
                } else {
                    tempGroupUrl = PatchTemporaryGroup.changeGroup(child, groupId);
                }
            } else {
                tempGroupUrl = PostTemporaryGroup.changeGroup(child, groupId);
            }
            return tempGroupUrl;
        }
    }

    /**
     * The only constructor wraps a single child, so the list always holds one entry.
     */
    public static class SignoutChildren extends NetworkAsyncTaskTeacher<Void> {

        private final List<Child> children = new ArrayList<>();

        public SignoutChildren(Child child) {
            children.add(child);
        }

        @Override
        protected void onPostExecute(Void object) {
            ChildBusiness singleton = getInstance();
            super.onPostExecute(object);
            // The place is reset on the indexed copy, and napping is cleared on the task's own
            // object, which is the same object when the child came from the shared list.
            for (Child child : children) {
                Child childFromList = singleton.getChild(child.getId());
                if (childFromList != null) {
                    childFromList.setCurrentPlaceId(0L);
                }
                child.setStartedNapping(null);
            }
            // Resorted after the place change so the shared list follows Child's ordering again.
            // Observers receive only the signed-out children.
            Collections.sort(getInstance().children);
            singleton.setChanged();
            singleton.notifyObservers(children);
        }

        @Override
        protected Void doNetworkTask() throws Exception {
            // Any nap still running is ended before the signout request for the same children.
            for (Child child : children) {
                if (child.isNapping()) {
                    PatchNap.endNap(child);
                }
            }
            PatchSignins.signout(children);
            return null;
        }
    }

    public static class SigninChildren extends NetworkAsyncTaskTeacher<Void> {

        private final long placeId;
        private final Collection<Child> children;

        /**
         * Keeps the caller's collection itself, so the children sent and updated are those in it
         * when the task runs.
         */
        public SigninChildren(Collection<Child> children, long placeId) {
            this.children = children;
            this.placeId = placeId;
        }

        public SigninChildren(Child child, long placeId) {
            this.children = new ArrayList<>();
            this.children.add(child);
            this.placeId = placeId;
        }

        @Override
        protected void onPostExecute(Void object) {
            super.onPostExecute(object);
            // Only children found in the id index get the new place; others are skipped without
            // error.
            for (Child child : children) {
                Child childFromList = getInstance().getChild(child.getId());
                if (childFromList != null) {
                    childFromList.setCurrentPlaceId(placeId);
                }
            }
            Collections.sort(getInstance().children);
            ChildBusiness.getInstance().setChanged();
            ChildBusiness.getInstance().notifyObservers(children);
        }

        @Override
        protected Void doNetworkTask() throws Exception {
            PostSignins.signin(children, placeId);
            return null;
        }

    }

    /**
     * Only fetches a single profile and returns it; it leaves the shared list and the observers
     * alone.
     */
    public static class LoadChildProfile extends NetworkAsyncTaskTeacher<ChildProfile> {

        private final long id;

        public LoadChildProfile(long id) {
            this.id = id;
        }

        @Override
        protected ChildProfile doNetworkTask() throws Exception {
            ChildProfile child = GetChildProfile.getChild(id);
            return child;
        }
    }

    public static class LoadChildrenStatusTask extends NetworkAsyncTaskTeacher<Set<ChildStatus>> {

        @Override
        protected void onPostExecute(Set<ChildStatus> result) {
            super.onPostExecute(result);
            // Merged here, on the main thread, which reads and iterates the same children.
            getInstance().children = getInstance().updateChildrenWithStatus();
            // This sort also runs when updateChildrenWithStatus skipped its merge, for example
            // when the list was empty.
            Collections.sort(getInstance().children);
            ChildBusiness.getInstance().setChanged();
            // Observers receive the status set rather than the children.
            ChildBusiness.getInstance().notifyObservers(result);
        }

        @Override
        protected Set<ChildStatus> doNetworkTask() throws Exception {
            // The status set is stored for onPostExecute to merge, because updateChildrenWithStatus
            // reads it from the field, not from a parameter.
            getInstance().latestStatuses = GetChildrenStatuses.getStatuses();
            return getInstance().latestStatuses;
        }
    }

    public static class LoadChildrenTask extends NetworkAsyncTaskTeacher<List<Child>> {

        @Override
        protected void onPostExecute(List<Child> result) {
            super.onPostExecute(result);
            ChildBusiness.getInstance().setChanged();
            ChildBusiness.getInstance().notifyObservers(result);
        }

        @Override
        protected List<Child> doNetworkTask() throws Exception {
            // Replaces the list with a synchronized wrapper around the fetched list. Objects from
            // the previous load are dropped, including their selection flags.
            getInstance().children = Collections.synchronizedList(GetChildren.getChildren());
            // Rebuilt from scratch so ids from the previous load no longer resolve; a duplicate id
            // keeps the later child.
            getInstance().childrenById = new HashMap<>();
            for (Child child : getInstance().children) {
                getInstance().childrenById.put(child.getId(), child);
            }
            // Reapplies the statuses from the last status load, if there was one, to the freshly
            // fetched objects.
            getInstance().children = getInstance().updateChildrenWithStatus();
            Collections.sort(getInstance().children);
            return instance.children;
        }

    }

}
