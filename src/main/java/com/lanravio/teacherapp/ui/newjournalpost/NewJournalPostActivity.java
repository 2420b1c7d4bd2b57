/*
 * Builds a journal post from the children ticked in a list, an optional text and picture hashes
 * chosen in the album picker, then sends it with PostJournalPosts in a background task. The child
 * list is loaded once from the current teacher's groups, and each row position maps onto the same
 * index in the children field, which send() relies on. A picker result replaces the kept hashes
 * and refreshes the count shown. A successful post shows a toast and closes the screen; otherwise
 * the input stays for another try.
 */
package com.lanravio.teacherapp.ui.newjournalpost;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.JournalPost;
import com.lanravio.common.pojo.Teacher;
import com.lanravio.common.ui.album.PictureSelectionActivity;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.business.TeacherBusiness;
import com.lanravio.teacherapp.network.NetworkAsyncTaskTeacher;
import com.lanravio.teacherapp.network.journalposts.PostJournalPosts;
import com.lanravio.teacherapp.ui.base.LanraVioActivityTeacher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes a journal post for the ticked children of the teacher's groups, with a text and
 * pictures picked from the teacher's album.
 */
public class NewJournalPostActivity extends LanraVioActivityTeacher {

    /**
     * Request code for the picture picker.
     */
    private static final int REQUEST_PICTURES = 1;

    /**
     * Same order as the list rows, so row i is children.get(i).
     */
    private final List<Child> children = new ArrayList<>();
    /**
     * Hashes of the chosen pictures; passed back to the picker with their count each time it
     * opens.
     */
    private final ArrayList<CharSequence> pictureHashes = new ArrayList<>();
    private ListView childrenList;
    private EditText text;
    private TextView picturesCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_journal_post);
        setTitle(R.string.New_journal_post);

        text = (EditText) findViewById(R.id.journalPostText);
        text.setHint(R.string.journal_post_text);
        picturesCount = (TextView) findViewById(R.id.journalPostPicturesCount);
        childrenList = (ListView) findViewById(R.id.journalPostChildren);

        Teacher teacher = TeacherBusiness.getInstance().getCurrentTeacher();
        // With no signed-in teacher the list stays empty, and every send is rejected for lack of a
        // child.
        if (teacher != null) {
            children.addAll(ChildBusiness.getInstance().getChildren(-1, teacher.getGroups()));
        }
        List<String> names = new ArrayList<>();
        for (Child child : children) {
            names.add(child.getName());
        }
        // Multiple choice lets isItemChecked report each ticked row.
        childrenList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        childrenList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));

        Button addPictures = (Button) findViewById(R.id.journalPostAddPictures);
        addPictures.setText(R.string.add_pictures);
        addPictures.setOnClickListener(v -> {
            // Without a signed-in teacher the picker gets id 0.
            long teacherId = teacher != null ? teacher.getId() : 0;
            startActivityForResult(PictureSelectionActivity.getInstanceForTeacher(this, pictureHashes, pictureHashes.size(), teacherId), REQUEST_PICTURES);
        });
        Button post = (Button) findViewById(R.id.journalPostSend);
        post.setText(R.string.send);
        post.setOnClickListener(v -> send());
        showPicturesCount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICTURES && resultCode == RESULT_OK && data != null) {
            String[] hashes = data.getStringArrayExtra(PictureSelectionActivity.SELECTED_PICTURES_HASHES);
            // The new selection replaces the old one. A result without the extra empties it, while
            // a cancelled picker keeps the previous choice.
            pictureHashes.clear();
            if (hashes != null) {
                pictureHashes.addAll(Arrays.asList(hashes));
            }
            showPicturesCount();
        }
    }

    private void showPicturesCount() {
        // Example: three hashes give the selected_pictures text followed by ": 3".
        picturesCount.setText(getString(R.string.selected_pictures) + ": " + pictureHashes.size());
    }

    /**
     * A post needs at least one child and either a text or a picture.
     */
    private void send() {
        List<Long> childIds = new ArrayList<>();
        // Relies on children and the list rows sharing the same order.
        for (int i = 0; i < children.size(); i++) {
            if (childrenList.isItemChecked(i)) {
                childIds.add(children.get(i).getId());
            }
        }
        String postText = text.getText().toString().trim();
        // Example: a post with no child ticked is rejected; one with a child, blank text and two
        // pictures is sent.
        if (childIds.isEmpty() || (TextUtils.isEmpty(postText) && pictureHashes.isEmpty())) {
            Toast.makeText(this, R.string.journal_post_incomplete, Toast.LENGTH_LONG).show();
            return;
        }
        // Copied to Strings for PostJournalPosts.
        List<String> hashes = new ArrayList<>();
        for (CharSequence hash : pictureHashes) {
            hashes.add(hash.toString());
        }
        PostTask task = new PostTask(childIds, postText, hashes);
        // Tracked in the activity's pending tasks until onPostExecute removes it.
        getPendingTasks().add(task);
        task.execute();
    }

    private class PostTask extends NetworkAsyncTaskTeacher<JournalPost> {
        private final List<Long> childIds;
        private final String postText;
        private final List<String> hashes;

        PostTask(List<Long> childIds, String postText, List<String> hashes) {
            this.childIds = childIds;
            this.postText = postText;
            this.hashes = hashes;
        }

        @Override
        protected void onPreExecute() {
            // The progress indicator covers the whole request; onPostExecute hides it.
            showProgress();
        }

        @Override
        protected JournalPost doNetworkTask() throws Exception {
            // Posts the child ids, the trimmed text and the hashes in one request.
            return PostJournalPosts.post(childIds, postText, hashes, false);
        }

        @Override
        protected void onPostExecute(JournalPost journalPost) {
            super.onPostExecute(journalPost);
            hideProgress();
            getPendingTasks().remove(this);
            // The toast and finish happen only when checkNetworkException returns false; otherwise
            // the screen stays open with the user's input.
            if (!checkNetworkException(journalPost, exception)) {
                Toast.makeText(NewJournalPostActivity.this, R.string.journal_post_sent, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
