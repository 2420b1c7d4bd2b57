/*
 * Takes the children passed under "child" and shows their nicknames. refreshData loads the
 * activity categories into the spinner and, for a single child, today's saved activities into the
 * list. Tapping a saved activity goes through onMethodCallback, which sets editedActivity and
 * fills the form. save then either updates that one activity or posts one new activity per child.
 * Each AsyncTask subclass is added to pendingTasks before execute and removes itself in
 * onPostExecute, and a successful save or update dismisses the dialog.
 */
package com.lanravio.teacherapp.ui.dailyreport;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.lanravio.common.components.TextViewCustom;
import com.lanravio.common.pojo.ActivityCategory;
import com.lanravio.common.pojo.ActivityRes;
import com.lanravio.common.pojo.Child;
import com.lanravio.common.ui.MainActivityDialogFragment;
import com.lanravio.common.utils.TextWatcherAdapter;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.business.DailyReportBusiness;
import com.lanravio.teacherapp.ui.dailyreport.activities.AdapterCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Activity entry: a category and a text for one or several children. With one child, today's
 * activities are listed; tapping one hands it back through AdapterCallback to be updated.
 */
public class DRActivitiesDialogFragment extends MainActivityDialogFragment implements AdapterCallback {

    /**
     * Filled from the Set in the arguments, so the children appear in that set's iteration order.
     */
    private final List<Child> childOrChildren = new ArrayList<>();
    /**
     * Holds the categories in the order of the spinner entries, so the spinner's selected position
     * indexes this list in save.
     */
    private final List<ActivityCategory> categories = new ArrayList<>();
    /**
     * Kept in the same order as the rows of savedList, so a tapped row's position indexes this
     * list directly.
     */
    private final List<ActivityRes> savedActivities = new ArrayList<>();
    /**
     * Null until a saved activity is tapped; once set, save updates that activity instead of
     * creating new ones.
     */
    private ActivityRes editedActivity;
    private TextViewCustom title;
    private Spinner categorySpinner;
    private ListView savedList;
    private EditText bodyEt;
    private Button okButton;
    private View loaderContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_dr_activities, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (getArguments() != null)
            childOrChildren.addAll((Set<Child>) getArguments().getSerializable("child"));
        // The title lives in the host activity's layout, not in the dialog, so it is looked up
        // there.
        title = requireActivity().findViewById(R.id.titleTv);
        scrollingView = view.findViewById(R.id.parentLayout);
        TextViewCustom childrenList = view.findViewById(R.id.childrenList);
        childrenList.setText(DRNapsDialogFragment.nicknames(childOrChildren));
        categorySpinner = view.findViewById(R.id.categorySpinner);
        savedList = view.findViewById(R.id.savedList);
        savedList.setOnItemClickListener((parent, v, position, id) -> onMethodCallback(savedActivities.get(position)));
        bodyEt = view.findViewById(R.id.bodyEdit);
        bodyEt.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(android.text.Editable s) {
                // OK needs both a text and loaded categories, because save reads the selected
                // category. The check runs only when the text changes.
                okButton.setEnabled(!TextUtils.isEmpty(s) && !categories.isEmpty());
            }
        });
        okButton = view.findViewById(R.id.okButton);
        // Starts disabled because the text field starts empty.
        okButton.setEnabled(false);
        okButton.setOnClickListener(v -> save());
        loaderContainer = view.findViewById(R.id.loader_container);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clears the child selection in ChildBusiness whenever the dialog's view goes away,
        // whether or not anything was saved.
        ChildBusiness.getInstance().unselectAllChildren();
        super.onDestroyView();
    }

    @Override
    public void refreshData() {
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.Daily_Report_Activities));
        LoadCategoriesTask loadCategoriesTask = new LoadCategoriesTask();
        pendingTasks.add(loadCategoriesTask);
        loadCategoriesTask.execute();
        // Only a single child gets its saved activities listed; with several children no load
        // starts and the list stays empty.
        if (childOrChildren.size() == 1) {
            LoadActivitiesTask loadActivitiesTask = new LoadActivitiesTask((int) childOrChildren.get(0).getId(), new DateTime());
            pendingTasks.add(loadActivitiesTask);
            loadActivitiesTask.execute();
        }
    }

    /**
     * A saved activity tapped in the list is edited: its category and text fill the form and OK
     * updates it instead of creating new ones.
     */
    @Override
    public void onMethodCallback(ActivityRes items) {
        editedActivity = items;
        // Setting the text also fires the text watcher, which enables OK once categories are
        // loaded.
        bodyEt.setText(items.getText());
        // If no category id matches, the spinner keeps its current selection; if several ids
        // match, the last match wins.
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId() == items.getCategory())
                categorySpinner.setSelection(i);
        }
    }

    private void save() {
        // The spinner entries were built from the same result in the same order, so the position
        // maps straight into categories.
        ActivityCategory category = categories.get(categorySpinner.getSelectedItemPosition());
        String text = bodyEt.getText().toString();
        DateTime now = new DateTime();
        if (editedActivity != null) {
            // The update keeps the original child and date and takes the current time, category
            // and text. Only this one activity is sent, even when several children were passed.
            UpdateActivityTask updateTask = new UpdateActivityTask(new ActivityRes(editedActivity.getChild(),
                    editedActivity.getDate(), now, category.getId(), category.getName(), text));
            pendingTasks.add(updateTask);
            updateTask.execute();
            // Returning here stops the edit from also creating new activities.
            return;
        }
        List<ActivityRes> items = new ArrayList<>();
        for (Child child : childOrChildren)
            items.add(new ActivityRes((int) child.getId(), now, now, category.getId(), category.getName(), text));
        SaveNewActivitiesTask saveTask = new SaveNewActivitiesTask(items);
        pendingTasks.add(saveTask);
        saveTask.execute();
    }

    class LoadCategoriesTask extends DailyReportBusiness.GetActivityCategoriesTask {

        @Override
        protected void onPostExecute(List<ActivityCategory> result) {
            super.onPostExecute(result);
            pendingTasks.remove(this);
            // Nothing can be entered without categories, so a failed load shows a message and
            // closes the dialog.
            if (checkNetworkException(result, exception)) {
                Toast.makeText(getContext(), getString(R.string.failed_to_load_message, getString(R.string.Daily_Report_Activities)), Toast.LENGTH_SHORT).show();
                dismiss();
                return;
            }
            categories.addAll(result);
            List<String> names = new ArrayList<>();
            for (ActivityCategory category : result)
                names.add(category.getName());
            categorySpinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, names));
        }
    }

    class LoadActivitiesTask extends DailyReportBusiness.GetActivitiesTask {

        LoadActivitiesTask(Integer childId, DateTime date) {
            super(childId, date);
        }

        @Override
        protected void onPreExecute() {
            loaderContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(List<ActivityRes> result) {
            super.onPostExecute(result);
            loaderContainer.setVisibility(View.GONE);
            pendingTasks.remove(this);
            // A failed load leaves the list empty without a message, and the form stays usable for
            // a new entry.
            if (checkNetworkException(result, exception))
                return;
            savedActivities.addAll(result);
            List<String> rows = new ArrayList<>();
            for (ActivityRes activity : result)
                rows.add(activity.getCategoryName() + ": " + activity.getText());
            savedList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        }
    }

    class SaveNewActivitiesTask extends DailyReportBusiness.PostActivitiesTask {

        SaveNewActivitiesTask(List<ActivityRes> items) {
            super(items);
        }

        @Override
        protected void onPostExecute(List<ActivityRes> result) {
            super.onPostExecute(result);
            pendingTasks.remove(this);
            if (checkNetworkException(result, exception))
                return;
            // On success the dialog closes; on failure it stays open with what was entered.
            dismiss();
        }
    }

    class UpdateActivityTask extends DailyReportBusiness.PutActivityTask {

        UpdateActivityTask(ActivityRes item) {
            super(item);
        }

        @Override
        protected void onPostExecute(ActivityRes result) {
            super.onPostExecute(result);
            pendingTasks.remove(this);
            if (checkNetworkException(result, exception))
                return;
            // As with a new save, a failed update leaves the dialog open with the edited values.
            dismiss();
        }
    }
}
