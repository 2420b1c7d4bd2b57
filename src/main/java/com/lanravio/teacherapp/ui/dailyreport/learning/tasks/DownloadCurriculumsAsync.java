/*
 * Fetches curriculums on the task's background step and switches the screen once it is done.
 * Educators get getCurriculumsForEducator; everyone else gets getCurriculums with the given id. On
 * success the progress bar is hidden and the content layout is shown. When an exception was
 * recorded, MainActivity is started and the current activity is finished. The view references are
 * dropped at the end, so the task no longer holds them.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.tasks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanravio.common.network.curriculums.GetCurriculums;
import com.lanravio.common.pojo.curriculum.Curriculums;
import com.lanravio.teacherapp.network.NetworkAsyncTaskTeacher;
import com.lanravio.teacherapp.ui.MainActivity;

public class DownloadCurriculumsAsync extends NetworkAsyncTaskTeacher<Curriculums> {
    private final String id;
    private final boolean educator;
    private LinearLayout layout;
    private ProgressBar progressBar;

    public DownloadCurriculumsAsync(String id, boolean educator, LinearLayout layout, ProgressBar progressBar) {
        this.id = id;
        this.educator = educator;
        this.layout = layout;
        this.progressBar = progressBar;
    }

    @Override
    protected Curriculums doNetworkTask() throws Exception {
        Curriculums curriculums;
        // When educator is true, id is not used.
        if (educator) {
            curriculums = GetCurriculums.getCurriculumsForEducator();
        } else {
            curriculums = GetCurriculums.getCurriculums(id);
        }
        return curriculums;
    }

    @Override
    protected void onPostExecute(Curriculums aVoid) {
        super.onPostExecute(aVoid);
        if (exception != null) {
            // The layout's context must be an Activity, because it is cast to one below to call
            // finish.
            Intent intent = new Intent(layout.getContext(), MainActivity.class);
            layout.getContext().startActivity(intent);
            ((Activity) layout.getContext()).finish();
        } else {
            progressBar.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
        }
        // Dropping the views here means the task no longer refers to the activity's layout after
        // it completes.
        layout = null;
        progressBar = null;
    }
}
