/*
 * Deletes one post by id through DeleteJournalPost on the task's background step, then shows a
 * long "deleted" toast when the inherited exception field is null. The stored Context is used only
 * for that toast.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.tasks;

import android.content.Context;
import android.widget.Toast;

import com.lanravio.common.network.journalposts.DeleteJournalPost;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.network.NetworkAsyncTaskTeacher;

public class DeletePostTask extends NetworkAsyncTaskTeacher<Void> {

    private long id;
    private Context context;

    public DeletePostTask(long id, Context context) {
        this.id=id;
        this.context=context;
    }

    @Override
    protected Void doNetworkTask() throws Exception {
        DeleteJournalPost.deletePost(id);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // On failure this method shows nothing.
        if (exception == null) {
            Toast.makeText(context, R.string.deleted, Toast.LENGTH_LONG).show();
        }
    }
}
