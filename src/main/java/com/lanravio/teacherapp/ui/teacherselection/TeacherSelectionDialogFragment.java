/*
 * Builds a dialog around a three-column grid of teacher buttons with a progress spinner over it.
 * Teachers already cached in TeacherBusiness show at once, and a load task refreshes the grid when
 * it returns; the task is cancelled in onDestroy. A tap or long press on a teacher sets the
 * current teacher, writes the logged-in preference flag, dismisses the dialog and informs the
 * listener. Cancelling restores the flag when a teacher is still current and tells the listener
 * that nobody was chosen.
 */
package com.lanravio.teacherapp.ui.teacherselection;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.pojo.Teacher;
import com.lanravio.common.ui.ChildTouchListener;
import com.lanravio.common.ui.PersonSelectionDialogFragment;
import com.lanravio.common.ui.personselection.teacherselection.TeacherButtonAdapter;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.TeacherApp;
import com.lanravio.teacherapp.business.TeacherBusiness;

import java.util.List;

/**
 * Lists the kindergarten's teachers; the one tapped becomes the current teacher and is marked
 * logged in. When mandatory (argument "teacherSelectionMandatory") the dialog cannot be
 * dismissed without a choice; otherwise cancelling keeps the current teacher.
 */
public class TeacherSelectionDialogFragment extends PersonSelectionDialogFragment
        implements ChildTouchListener.OnChildButtonTouchListener {
    public static final String MANDATORY_ARG = "teacherSelectionMandatory";
    private static final String LOGGED_IN_KEY = "isLogined_com.lanravio.teacherapp";

    private TeacherButtonAdapter adapter;
    private ProgressBar progressBar;
    private LoadTeachersTask task;
    /**
     * Set on the first accepted tap, so a second tap before the dismissal takes effect cannot pick
     * another teacher.
     */
    private boolean selected;

    public TeacherSelectionDialogFragment() {
    }

    private boolean isMandatory() {
        return getArguments() != null && getArguments().getBoolean(MANDATORY_ARG, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog that is not cancelable ignores back presses and outside taps, so in mandatory
        // mode onCancel never runs and only a teacher tap closes it.
        setCancelable(!isMandatory());

        FrameLayout layout = new FrameLayout(requireContext());
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        adapter = new TeacherButtonAdapter(requireContext());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new ChildTouchListener(this));
        layout.addView(recyclerView);
        progressBar = new ProgressBar(requireContext());
        layout.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));

        // Showing the cached list hides the spinner at once. When nothing is cached, the spinner
        // stays until the load task delivers a list.
        List<Teacher> teachers = TeacherBusiness.getInstance().getTeachers();
        if (teachers != null) {
            showTeachers(teachers);
        }
        task = new LoadTeachersTask();
        task.execute();

        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.choose_teacher)
                .setView(layout)
                .create();
    }

    private void showTeachers(List<Teacher> teachers) {
        progressBar.setVisibility(View.GONE);
        adapter.setParties(teachers);
    }

    @Override
    public void onChildButtonTapped(View view) {
        if (view != null && view.getTag() instanceof Teacher && !selected) {
            selected = true;
            TeacherBusiness.getInstance().setCurrentTeacher((Teacher) view.getTag());
            // The flag is written before dismissing and notifying the listener, so it is already
            // set when the listener runs.
            TeacherApp.getApp().getTeacherSharedPreferences().edit().putBoolean(LOGGED_IN_KEY, true).apply();
            // Allowing state loss lets the tap dismiss the dialog even after the host has saved
            // its state.
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onPersonSelected();
            }
        }
    }

    @Override
    public void onChildButtonLongPress(View view) {
        // A long press acts exactly like a tap.
        onChildButtonTapped(view);
    }

    /**
     * Cancelling a switch keeps the teacher who was current, so the flag the switch cleared is
     * set again.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (TeacherBusiness.getInstance().getCurrentTeacher() != null) {
            TeacherApp.getApp().getTeacherSharedPreferences().edit().putBoolean(LOGGED_IN_KEY, true).apply();
        }
        if (listener != null) {
            listener.onNoOneSelected();
        }
    }

    @Override
    public void onDestroy() {
        if (task != null) {
            // A cancelled AsyncTask skips onPostExecute, so a late result cannot reach the views
            // of a destroyed dialog.
            task.cancel(true);
        }
        super.onDestroy();
    }

    private class LoadTeachersTask extends TeacherBusiness.LoadTeachersTask {
        @Override
        protected void onPostExecute(List<Teacher> teachers) {
            super.onPostExecute(teachers);
            // A null result keeps whatever is shown, including the spinner when there was no
            // cached list.
            if (teachers != null && adapter != null) {
                showTeachers(teachers);
            }
        }
    }
}
