/*
 * Lets a teacher tag children on one gallery picture, reusing the child-selection screen with one
 * tab per group. onCreate looks the picture up by the key in the intent, marks its already tagged
 * children as selected, and starts loading child profiles. When the picture has a link, each click
 * sends an ADD_CHILD or REMOVE_CHILD patch through an async task, and selection changes when the
 * task finishes. Otherwise clicks edit the picture's own ChildTag list and selection changes at
 * once. Children without photo consent first go to ChildPositionSelectionActivity, whose answer
 * returns through onActivityResult.
 */
package com.lanravio.teacherapp.ui.peopleselection.tagselection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.ChildProfile;
import com.lanravio.common.pojo.ChildTag;
import com.lanravio.common.pojo.GalleryPicture;
import com.lanravio.common.pojo.Group;
import com.lanravio.common.pojo.Person;
import com.lanravio.common.utils.NetworkUtils;
import com.lanravio.common.utils.PictureUtils;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.business.GroupBusiness;
import com.lanravio.teacherapp.business.PicturesBusiness;
import com.lanravio.teacherapp.business.TeacherBusiness;
import com.lanravio.teacherapp.ui.album.PictureNoConsentDialog;
import com.lanravio.teacherapp.ui.peopleselection.childselection.ChildSelectionActivity;

import java.util.ArrayList;
import java.util.List;

public class PictureTagSelectionActivity extends ChildSelectionActivity {


    private static final String TAG = PictureTagSelectionActivity.class.getSimpleName();
    /**
     * Intent extra holding the key that PicturesBusiness resolves to the picture being tagged.
     */
    public static final String PICTURE_KEY = "pictureKey";

    /**
     * Every click and result handler reads this, so it must be resolved in onCreate before any of
     * them run.
     */
    GalleryPicture picture;

    /**
     * Request code for the position screen; onActivityResult handles only this code itself and
     * passes all others to the parent.
     */
    private static final int CHILD_POSITION = 1;

    /**
     * Set by onPersonClick before the position screen starts; onActivityResult tags this child
     * when that screen returns.
     */
    Child clickedChild;

     @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        noRedrawTabNeeded = true;

        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        String pictureKey = getIntent().getStringExtra(PICTURE_KEY);

        picture = PicturesBusiness.getInstance().getPictureFromKey(pictureKey);
        if(picture.getChildTags() != null) {
            for (ChildTag childTag : picture.getChildTags()) {
                // Preselects the existing tags so their buttons start out selected; onDestroy
                // clears these selections again.
                ChildBusiness.getInstance().selectChild(childTag.getChildId(), true);
            }
        }
        LoadAllChildrenProfiles loadAllChildrenProfiles = new LoadAllChildrenProfiles();
        // Pending tasks are tracked here and each removes itself in onPostExecute.
        getPendingTasks().add(loadAllChildrenProfiles);
        loadAllChildrenProfiles.execute();

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Selection lives in the ChildBusiness singleton rather than in this activity, so without
        // this reset the flags would carry over to the next screen.
        ChildBusiness.getInstance().unselectAllChildren();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == CHILD_POSITION){
            if(picture.getLink() != null) {
                PicturesBusiness.PatchChildTagAsyncTask task;
                // Any result other than RESULT_OK still tags the child, only without a rectangle;
                // backing out of the position screen adds the plain tag.
                if (resultCode == Activity.RESULT_OK) {
                    task = new TagChildAsyncTask(picture.getLink(), clickedChild.getId(), data.getIntExtra("x", 0), data.getIntExtra("y", 0), data.getIntExtra("width", 0), data.getIntExtra("height", 0), true);
                } else {
                    task = new TagChildAsyncTask(picture.getLink(), clickedChild.getId(), true);
                }
                getPendingTasks().add(task);
                task.execute();
            } else {
                // For an unlinked picture the tag is appended right away; on RESULT_OK it also
                // gets the rectangle, and the picture stores the image size those coordinates were
                // measured against.
                ChildTag childTag = new ChildTag();
                childTag.setChildId(clickedChild.getId());
                picture.getChildTags().add(childTag);
                if (resultCode == Activity.RESULT_OK) {
                    childTag.setX( data.getIntExtra("x", 0));
                    childTag.setY(data.getIntExtra("y", 0));
                    childTag.setWidth(data.getIntExtra("width", 0));
                    childTag.setHeight(data.getIntExtra("height", 0));
                    picture.setWidth(data.getIntExtra("image_width", 0));
                    picture.setHeight(data.getIntExtra("image_height", 0));
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPersonClick(Person person) {
        clickedChild = (Child) person;
        // Server path: selection is flipped in the task's onPostExecute (updateChild true), hence
        // the return before the selectChild call at the end.
        if(picture.getLink() != null){
            if (!person.isSelected() ) {
                PicturesBusiness.PatchChildTagAsyncTask task;
                // Children with consent are tagged directly; the others must have a position
                // chosen first.
                if(clickedChild.getChildProfile() != null &&  clickedChild.getChildProfile().isPhotoConsent()) {
                    task = new TagChildAsyncTask(picture.getLink(), person.getId(), true);
                    getPendingTasks().add(task);
                    task.execute();
                } else{
                    Intent intent = new Intent(this, ChildPositionSelectionActivity.class);
                    intent.putExtra("height", picture.getHeight());
                    intent.putExtra("width", picture.getWidth());
                    PictureUtils.getScreenDimensions(this);

                    intent.putExtra("pathOfPicture", picture.getUrl());
                    startActivityForResult(intent,CHILD_POSITION );

                }
            }else{
                // Clicking an already selected child removes its tag on the server.
                PicturesBusiness.PatchChildTagAsyncTask task = new UntagChildAsynkTask(picture.getLink(), person.getId(), true);
                getPendingTasks().add(task);
                task.execute();
            }
            return;
        } else {
            if (person.isSelected()) {
                // Only the first matching tag is removed; the break is required, since continuing
                // the for-each loop after remove would throw ConcurrentModificationException.
                for (ChildTag childTag : picture.getChildTags()) {
                    if (childTag.getChildId() == person.getId()) {
                        picture.getChildTags().remove(childTag);
                        break;
                    }
                }
            } else {
                ChildTag childTag = new ChildTag();
                childTag.setChildId(person.getId());
                if (clickedChild.getChildProfile() != null && clickedChild.getChildProfile().isPhotoConsent()) {
                    picture.getChildTags().add(childTag);
                } else {
                    // Only the picture path is sent here, not its size; the tag for this child is
                    // created in onActivityResult when the screen returns.
                    Intent intent = new Intent(this, ChildPositionSelectionActivity.class);
                    intent.putExtra("pathOfPicture", picture.getUrl());
                    startActivityForResult(intent, CHILD_POSITION);
                }

            }
        }
        // Reached only for an unlinked picture, so the selection flips at once, even for a child
        // whose tag is still waiting for the position screen.
        ChildBusiness.getInstance().selectChild(person.getId(), !person.isSelected());

    }

    /**
     * Sends REMOVE_CHILD for one child id. On success it keeps the returned picture in
     * currentPicture. It always drops out of the pending tasks and, when updateChild is set,
     * unselects the child whatever the outcome.
     */
    class UntagChildAsynkTask extends PicturesBusiness.PatchChildTagAsyncTask {
        boolean updateChild;
        public UntagChildAsynkTask(String url, long id, boolean updateChild){
            super(url, "REMOVE_CHILD", id);
            this.updateChild = updateChild;
        }

        @Override
        protected void onPostExecute(GalleryPicture result) {
            // The result is applied only when checkNetworkException reports no problem.
            if (!checkNetworkException(result, exception)){

                super.onPostExecute(result);
                currentPicture = result;
            }
            getPendingTasks().remove(this);
            // Group clicks pass false because onGroupClick already unselects all affected children
            // in one batch.
            if(updateChild)
                ChildBusiness.getInstance().selectChild(child, false);

        }
    }

    /**
     * Toggles a whole group: if any child in it is selected, every selected child is untagged;
     * otherwise every unselected child with consent is tagged. For example, with three children
     * and one selected, only that one is untagged; with none selected and one lacking consent, the
     * other two are tagged.
     */
    @Override
    public void onGroupClick(Group group) {
        Log.e(PictureTagSelectionActivity.class.getName(), "onGroupClick "+group.getId());
     boolean hasSelectedChildren = false;
     List<Child> childrenList = ChildBusiness.getInstance()
             .getChildren(group.getId(), TeacherBusiness.getInstance().getCurrentTeacher().getGroups());
     for (Child child : childrenList) {
         if (child.isSelected()) {
             hasSelectedChildren = true;
         }
     }
     if (hasSelectedChildren) {
         List<Child> children = new ArrayList<>();
         if(picture.getLink() != null) {
             for (Child child : childrenList) {
                 if (child.isSelected()) {
                     UntagChildAsynkTask task = new UntagChildAsynkTask(picture.getLink(), child.getId(), false);
                     getPendingTasks().add(task);
                     task.execute();
                     children.add(child);
                 }
             }
         }else{
             for (Child child : childrenList) {
                 if (child.isSelected()) {
                     for (ChildTag childTag : picture.getChildTags()) {
                         if (childTag.getChildId() == child.getId()) {
                             picture.getChildTags().remove(childTag);
                             break;
                         }
                     }
                     children.add(child);
                 }
             }
         }
         // Unselects in one call exactly the children untagged above.
         ChildBusiness.getInstance().selectChildren(children, false, false);

     } else {
         List<Child> children = new ArrayList<>();
         if(picture.getLink() != null) {
             for (Child child : childrenList) {
                 // Children without consent are skipped, because a group click cannot ask for each
                 // child's position.
                 if (!child.isSelected() && child.getChildProfile() != null && child.getChildProfile().isPhotoConsent()) {
                     TagChildAsyncTask task;
                     task = new TagChildAsyncTask(picture.getLink(), child.getId(), false);
                     getPendingTasks().add(task);
                     task.execute();
                     children.add(child);
                 }
             }
         }else{
             for (Child child : childrenList) {
                 if (!child.isSelected() && child.getChildProfile() != null && child.getChildProfile().isPhotoConsent()) {
                     ChildTag childTag = new ChildTag();
                     childTag.setChildId(child.getId());
                     picture.getChildTags().add(childTag);
                     children.add(child);

                 }
             }
         }
         // Selects in one call exactly the children tagged above.
         ChildBusiness.getInstance().selectChildren(children, false, true);

     }



    }

    @Override
    protected void initTabs() {
        // Adds one tab per group of the current teacher, each hosting
        // ChildTagSelectionGroupFragment with the group's id as its argument.
        List<Group> groupsWithTabs = GroupBusiness.getInstance().getTeacherGroups(TeacherBusiness.getInstance().getCurrentTeacher(), true);
            for (Group group : groupsWithTabs) {
            TabHost.TabSpec groupTabSpec = groupTabHost.newTabSpec("GroupSubtab " + group.getName());
            groupTabSpec.setIndicator(createTabView(group.getName()));
            Bundle params = new Bundle();
            params.putLong("groupId", group.getId());
            groupTabHost.addTab(groupTabSpec, ChildTagSelectionGroupFragment.class, params);
        }
    }

    /**
     * Sends ADD_CHILD for one child, with a rectangle and image position (first constructor) or
     * with the id alone.
     */
    class TagChildAsyncTask extends PicturesBusiness.PatchChildTagAsyncTask {
        boolean updateChild;

        public TagChildAsyncTask(String url, long id, int x, int y, int width, int height, boolean updateChild){
            super(url, "ADD_CHILD", id, x, y, width, height);
            this.updateChild = updateChild;
        }

        public TagChildAsyncTask(String url, long id, boolean updateChild){
            super(url, "ADD_CHILD", id);
            this.updateChild = updateChild;
            // The offline check only logs; the task is still built and run.
            if (!NetworkUtils.isOnline(PictureTagSelectionActivity.this)){
                Log.d(TAG, "onPostExecute: RESULT_FEILD - offline");

            }
        }

        @Override
        protected void onPostExecute(GalleryPicture result) {
            if (!checkNetworkException(result, exception)){

                super.onPostExecute(result);
                currentPicture = result;
                // Shows the shared-photo dialog after each successful tag.
                showShareSuccessDialog();
            }
            getPendingTasks().remove(this);
            // When updateChild is set, the child is marked selected even when the request failed.
            if(updateChild)
                ChildBusiness.getInstance().selectChild(child, true);
        }
    }

    private void showShareSuccessDialog() {
        // Checking the fragment tag keeps several finishing tasks, as after a group click, from
        // stacking more than one dialog.
        if (getSupportFragmentManager().findFragmentByTag(PictureNoConsentDialog.TAG) == null) {
            PictureNoConsentDialog.newInstance(getString(R.string.dialog_photo_shared), "")
                    .show(getSupportFragmentManager(), PictureNoConsentDialog.TAG);
        }
    }


    /**
     * Loads all children's profiles; the parent's result handling runs only when no network
     * exception was reported, and the task always leaves the pending list.
     */
    class LoadAllChildrenProfiles extends ChildBusiness.GetChildrenProfilesAsyncTask {
        @Override
        protected void onPostExecute(List<ChildProfile> profiles) {
            if(!checkNetworkException(profiles, exception))
                super.onPostExecute(profiles);
            getPendingTasks().remove(this);
        }
    }



}
