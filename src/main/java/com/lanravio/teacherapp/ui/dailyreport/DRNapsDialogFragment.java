/*
 * Takes the children under "child" and lets the user pick a start and an end with time pickers.
 * pickTime checks each pick against the current time and against the other end, and OK becomes
 * available once both times are set. save writes one NapRes per child with the same times and
 * notes and posts them in one task, which dismisses the dialog on success. For a single child,
 * refreshData loads today's naps into a text block. nicknames is shared with the activity and
 * medication dialogs.
 */
package com.lanravio.teacherapp.ui.dailyreport;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravio.common.components.TextViewCustom;
import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.NapRes;
import com.lanravio.common.ui.MainActivityDialogFragment;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.business.DailyReportBusiness;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Nap entry for one or several children: start, end and notes. With one child, the naps already
 * saved today are listed read-only above the new one.
 */
public class DRNapsDialogFragment extends MainActivityDialogFragment {

    private final List<Child> childOrChildren = new ArrayList<>();
    /**
     * Both stay null until picked; save only runs from OK, which pickTime enables once both are
     * set.
     */
    private DateTime start, end;
    private TextViewCustom title;
    private TextView savedItems;
    private EditText bodyEt;
    private Button startPickerEt, endPickerEt, okButton;
    private View loaderContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_dr_naps, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (getArguments() != null)
            childOrChildren.addAll((Set<Child>) getArguments().getSerializable("child"));
        title = requireActivity().findViewById(R.id.titleTv);
        scrollingView = view.findViewById(R.id.parentLayout);
        TextViewCustom childrenList = view.findViewById(R.id.childrenList);
        childrenList.setText(nicknames(childOrChildren));
        savedItems = view.findViewById(R.id.savedItems);
        bodyEt = view.findViewById(R.id.bodyEdit);
        okButton = view.findViewById(R.id.okButton);
        loaderContainer = view.findViewById(R.id.loader_container);
        startPickerEt = view.findViewById(R.id.startPickerEt);
        endPickerEt = view.findViewById(R.id.endPickerEt);
        startPickerEt.setOnClickListener(v -> pickTime(true));
        endPickerEt.setOnClickListener(v -> pickTime(false));
        okButton.setEnabled(false);
        okButton.setOnClickListener(v -> save());
        return view;
    }

    /**
     * Joins nicknames with ", " in list order: A and B give "A, B", and an empty list gives an
     * empty string.
     */
    static String nicknames(List<Child> children) {
        StringBuilder sb = new StringBuilder();
        for (Child child : children) {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(child.getNickname());
        }
        return sb.toString();
    }

    /**
     * A time later than now is refused, and so is an end before the start.
     */
    private void pickTime(boolean isStart) {
        // Captured when the picker opens, so the future check and the date of the picked time both
        // use this moment.
        DateTime now = new DateTime();
        new TimePickerDialog(getActivity(), (picker, hour, minute) -> {
            // The picked time lands on today's date with seconds and millis zeroed. At 14:20,
            // choosing 15:00 is refused as a future time.
            DateTime picked = now.withTime(hour, minute, 0, 0);
            if (picked.isAfter(now)) {
                Toast.makeText(getContext(), com.lanravio.common.R.string.future_date_pick_error, Toast.LENGTH_LONG).show();
            } else if (isStart ? end != null && picked.isAfter(end) : start != null && picked.isBefore(start)) {
                Toast.makeText(getContext(), R.string.nap_end_before_start, Toast.LENGTH_LONG).show();
            } else {
                if (isStart)
                    start = picked;
                else
                    end = picked;
                (isStart ? startPickerEt : endPickerEt).setText(picked.toString("HH:mm"));
                // OK turns on only once both ends are set; a refused pick changes neither the
                // stored time nor the button text.
                okButton.setEnabled(start != null && end != null);
            }
        }, now.getHourOfDay(), now.getMinuteOfHour(), false).show();
    }

    @Override
    public void onDestroyView() {
        ChildBusiness.getInstance().unselectAllChildren();
        super.onDestroyView();
    }

    @Override
    public void refreshData() {
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.Daily_Report_Naps));
        // Only a single child gets today's naps loaded; with several children no load is started.
        if (childOrChildren.size() == 1) {
            LoadNapTask loadNapTask = new LoadNapTask((int) childOrChildren.get(0).getId(), new DateTime());
            pendingTasks.add(loadNapTask);
            loadNapTask.execute();
        }
    }

    private void save() {
        List<NapRes> items = new ArrayList<>();
        for (Child child : childOrChildren) {
            NapRes item = new NapRes();
            item.setChild((int) child.getId());
            // The nap's date is taken from its start time.
            item.setDate(start);
            item.setStart(start);
            item.setEnd(end);
            item.setNotes(bodyEt.getText().toString());
            items.add(item);
        }
        SaveNewNapTask saveTask = new SaveNewNapTask(items);
        pendingTasks.add(saveTask);
        saveTask.execute();
    }

    class LoadNapTask extends DailyReportBusiness.GetNapTask {

        LoadNapTask(Integer childId, DateTime date) {
            super(childId, date);
        }

        @Override
        protected void onPreExecute() {
            loaderContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(List<NapRes> items) {
            super.onPostExecute(items);
            loaderContainer.setVisibility(View.GONE);
            pendingTasks.remove(this);
            // A failed load shows a message but keeps the form open for a new nap.
            if (checkNetworkException(items, exception)) {
                Toast.makeText(getContext(), getString(R.string.failed_to_load_message, getString(R.string.Daily_Report_Naps)), Toast.LENGTH_SHORT).show();
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (NapRes item : items) {
                // Each line reads "start - end", then two spaces and the notes if there are any,
                // for example "12:30 - 13:45  slept well".
                sb.append(item.getStart().toString("HH:mm")).append(" - ").append(item.getEnd().toString("HH:mm"));
                if (!TextUtils.isEmpty(item.getNotes()))
                    sb.append("  ").append(item.getNotes());
                sb.append('\n');
            }
            // trim removes the last newline, and an empty result hides the block below.
            savedItems.setText(sb.toString().trim());
            savedItems.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    class SaveNewNapTask extends DailyReportBusiness.PostNapTask {

        SaveNewNapTask(List<NapRes> items) {
            super(items);
        }

        @Override
        protected void onPostExecute(List<NapRes> items) {
            super.onPostExecute(items);
            pendingTasks.remove(this);
            // On failure the dialog stays open with the picked times and notes, so OK can be
            // pressed again.
            if (checkNetworkException(items, exception))
                return;
            dismiss();
        }
    }
}
