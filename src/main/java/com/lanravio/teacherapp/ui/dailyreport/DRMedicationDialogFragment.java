/*
 * Takes the children under "child", shows their nicknames, and keeps the chosen date and time in a
 * scratch MedRes whose time the picker button changes. save copies that date and time, plus the
 * form text, into one MedRes per child and posts them all in one task. Success dismisses the
 * dialog; failure shows a toast and keeps it open. For a single child, refreshData loads today's
 * entries into a text block. Tasks join pendingTasks before execute and leave it in onPostExecute.
 */
package com.lanravio.teacherapp.ui.dailyreport;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Editable;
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
import com.lanravio.common.pojo.MedRes;
import com.lanravio.common.ui.MainActivityDialogFragment;
import com.lanravio.common.ui.dailyreport.OnDRTimeSetListener;
import com.lanravio.common.utils.TextWatcherAdapter;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.business.DailyReportBusiness;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Medication entry for one or several children: drug name, dosage, time and notes. With one child,
 * the entries already saved today are listed read-only above the new one.
 */
public class DRMedicationDialogFragment extends MainActivityDialogFragment {

    private final List<Child> childOrChildren = new ArrayList<>();
    /**
     * Never sent itself; it only carries the date and time that save copies into each child's
     * entry. Both start at the moment the view was created.
     */
    private final MedRes medRes = new MedRes();
    private TextViewCustom title;
    private TextView savedItems;
    private EditText drugNameEt, dosageEt, bodyEt;
    private Button timePickerEt, okButton;
    private View loaderContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_dr_medication, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (getArguments() != null)
            childOrChildren.addAll((Set<Child>) getArguments().getSerializable("child"));
        title = requireActivity().findViewById(R.id.titleTv);
        scrollingView = view.findViewById(R.id.parentLayout);
        TextViewCustom childrenList = view.findViewById(R.id.childrenList);
        childrenList.setText(DRNapsDialogFragment.nicknames(childOrChildren));
        savedItems = view.findViewById(R.id.savedItems);
        drugNameEt = view.findViewById(R.id.drugNameEdit);
        dosageEt = view.findViewById(R.id.dosageEdit);
        bodyEt = view.findViewById(R.id.bodyEdit);
        okButton = view.findViewById(R.id.okButton);
        loaderContainer = view.findViewById(R.id.loader_container);

        DateTime now = new DateTime();
        medRes.setDate(now);
        medRes.setTime(now);
        timePickerEt = view.findViewById(R.id.timePickerEt);
        // The button shows this initial time until the picker changes it.
        timePickerEt.setText(now.toString("HH:mm"));
        timePickerEt.setOnClickListener(v -> {
            // The picker opens at the current clock time, not at a time chosen earlier.
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // The listener gets medRes in a one-element list together with the button, so a picked
            // time reaches save only through medRes. The final false passed to TimePickerDialog
            // selects the 12-hour clock.
            new TimePickerDialog(getActivity(), new OnDRTimeSetListener(getContext(),
                    Collections.singletonList(medRes), timePickerEt, 0, hour, minute), hour, minute, false).show();
        });
        // One watcher serves both fields and always checks both, so OK depends on drug name and
        // dosage together; notes are optional.
        TextWatcherAdapter okEnabler = new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                okButton.setEnabled(!TextUtils.isEmpty(drugNameEt.getText()) && !TextUtils.isEmpty(dosageEt.getText()));
            }
        };
        drugNameEt.addTextChangedListener(okEnabler);
        dosageEt.addTextChangedListener(okEnabler);
        // Disabled at first because both required fields start empty.
        okButton.setEnabled(false);
        okButton.setOnClickListener(v -> save());
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clears the child selection in ChildBusiness whenever the dialog's view goes away.
        ChildBusiness.getInstance().unselectAllChildren();
        super.onDestroyView();
    }

    @Override
    public void refreshData() {
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.Daily_Report_Medication));
        // Only a single child gets today's entries loaded; with several children no load is
        // started.
        if (childOrChildren.size() == 1) {
            LoadMedTask loadMedTask = new LoadMedTask((int) childOrChildren.get(0).getId(), new DateTime());
            pendingTasks.add(loadMedTask);
            loadMedTask.execute();
        }
    }

    /**
     * One entry a child, all with the same drug, dosage, time and notes.
     */
    private void save() {
        List<MedRes> items = new ArrayList<>();
        for (Child child : childOrChildren) {
            MedRes item = new MedRes();
            item.setChild((int) child.getId());
            item.setDate(medRes.getDate());
            item.setTime(medRes.getTime());
            // The texts are read at save time, so every child's item gets the same values; the
            // notes may be empty.
            item.setDrugName(drugNameEt.getText().toString());
            item.setDosage(dosageEt.getText().toString());
            item.setNotes(bodyEt.getText().toString());
            items.add(item);
        }
        SaveNewMedTask saveTask = new SaveNewMedTask(items);
        pendingTasks.add(saveTask);
        saveTask.execute();
    }

    class LoadMedTask extends DailyReportBusiness.GetMedTask {

        LoadMedTask(Integer childId, DateTime date) {
            super(childId, date);
        }

        @Override
        protected void onPreExecute() {
            loaderContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(List<MedRes> items) {
            super.onPostExecute(items);
            loaderContainer.setVisibility(View.GONE);
            pendingTasks.remove(this);
            // A failed load shows a message but keeps the form open, since new entries can still
            // be made.
            if (checkNetworkException(items, exception)) {
                Toast.makeText(getContext(), getString(R.string.failed_to_load_message, getString(R.string.Daily_Report_Medication)), Toast.LENGTH_SHORT).show();
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (MedRes item : items) {
                // Each line reads "HH:mm  drug, dosage", with " (notes)" only when notes exist,
                // for example "09:30  Drug, 5 ml (after meal)".
                sb.append(item.getTime().toString("HH:mm")).append("  ").append(item.getDrugName())
                        .append(", ").append(item.getDosage());
                if (!TextUtils.isEmpty(item.getNotes()))
                    sb.append(" (").append(item.getNotes()).append(")");
                sb.append('\n');
            }
            // trim removes the newline left after the last entry.
            savedItems.setText(sb.toString().trim());
            // With no entries the block is hidden instead of showing empty.
            savedItems.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    class SaveNewMedTask extends DailyReportBusiness.PostMedTask {

        SaveNewMedTask(List<MedRes> items) {
            super(items);
        }

        @Override
        protected void onPostExecute(List<MedRes> items) {
            super.onPostExecute(items);
            pendingTasks.remove(this);
            // A failed save reuses the load-failure message and leaves the dialog open with the
            // entered values.
            if (checkNetworkException(items, exception)) {
                Toast.makeText(getContext(), getString(R.string.failed_to_load_message, getString(R.string.Daily_Report_Medication)), Toast.LENGTH_SHORT).show();
                return;
            }
            dismiss();
        }
    }
}
