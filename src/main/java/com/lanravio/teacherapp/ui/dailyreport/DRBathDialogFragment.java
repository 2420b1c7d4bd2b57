/*
 * A dialog for recording toilet and diaper entries for one or more children, each entry shown as a
 * numbered tab. onCreateView reads the children from the "child" argument and wires the widgets.
 * refreshData then either loads today's entries for a single child through LoadBathTask or creates
 * one new local entry covering every selected child. The list bathItems and the index selectedTab
 * are shared by everything: widget listeners write into bathItems.get(selectedTab), and refresh
 * copies that entry back into the widgets. The OK button posts the local entries through
 * SaveNewBathTask.
 */
package com.lanravio.teacherapp.ui.dailyreport;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import com.lanravio.common.components.CheckedTextViewCustom;
import com.lanravio.common.components.TextViewCustom;
import com.lanravio.common.network.daily.ResourceSquaredTab;
import com.lanravio.common.pojo.BathRes;
import com.lanravio.common.pojo.Child;
import com.lanravio.common.ui.MainActivityDialogFragment;
import com.lanravio.common.ui.dailyreport.OnDRTimeSetListener;
import com.lanravio.common.utils.PictureUtils;
import com.lanravio.common.utils.TextWatcherAdapter;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.business.DailyReportBusiness;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.joda.time.DateTime;

public class DRBathDialogFragment extends MainActivityDialogFragment {

    /**
     * Bundle key under which each tab's counter label is stored.
     */
    private static final String TYPE = "Type";
    /**
     * One instance is reused because refresh detaches it and then attaches it again around its own
     * programmatic check changes.
     */
    private final RadioGroupListener radioGroubListener = new RadioGroupListener();
    /**
     * Copies of the radio button ids, used as the case labels in RadioGroupListener.
     */
    private final int rb_diaper = R.id.rb_diaper;
    private final int rb_pot = R.id.rb_pot;
    private final int rb_toilet = R.id.rb_toilet;
    /**
     * Filled from the "child" argument. Exactly one child leads to a server load; any other count
     * gets a single shared local entry.
     */
    List<Child> childOrChildren = new ArrayList<>();
    /**
     * One entry per tab, where the list index equals the tab index held in selectedTab.
     * LoadBathTask replaces this reference with the list it receives.
     */
    private List<BathRes> bathItems = new ArrayList<>();
    /**
     * Only entries flagged local are saved. If there are none, the dialog closes without any
     * network call.
     */
    View.OnClickListener onOkClickedListener = view -> {
        List<BathRes> newBathItems = new ArrayList<>();

        for (BathRes bathRes : bathItems) {
            if (bathRes.getLocal()) {
                newBathItems.add(bathRes);
            }
        }
        if (!newBathItems.isEmpty()) {
            // Split entries for several children into one entry per child
            List<BathRes> perChildItems = new ArrayList<>();
            // An iterator is used so that multi-child entries can be removed while walking the
            // list. Their per-child copies are collected separately and appended after the loop,
            // so the list is not modified under the iterator. For example, an entry with children
            // [4, 7] becomes two entries for child 4 and child 7 that share its date, time,
            // equipment, type, constitution and notes.
            Iterator<BathRes> iterator = newBathItems.iterator();
            while (iterator.hasNext()) {
                BathRes item = iterator.next();
                if (item.getChildren() != null) {
                    for (int i = 0; i < item.getChildren().size(); i++) {
                        BathRes bath = new BathRes();
                        bath.setChild(item.getChildren().get(i));
                        bath.setDate(item.getDate());
                        bath.setTime(item.getTime());
                        bath.setLocal(item.getLocal());
                        bath.setEquipment(item.getEquipment());
                        bath.setType(item.getType());
                        bath.setConstitution(item.getConstitution());
                        bath.setNotes(item.getNotes());
                        perChildItems.add(bath);
                    }
                    iterator.remove();
                }
            }
            newBathItems.addAll(perChildItems);

            SaveNewBathTask saveNewBathTask = new SaveNewBathTask(newBathItems);
            // Tracked in pendingTasks until its onPostExecute removes it.
            pendingTasks.add(saveNewBathTask);
            saveNewBathTask.execute();
        } else {
            dismiss();
        }
    };
    private Button timePickerEt;
    private EditText bodyEt;
    private Spinner typeSpinner;
    private Spinner constSpinner;
    private Button okButton;
    private View loaderContainer;
    private HorizontalScrollView counterTabHostScrollView;
    private FragmentTabHost timesTabHost;
    /**
     * Index of the current tab and of its entry in bathItems; it starts at 0 for the placeholder
     * tab.
     */
    private int selectedTab = 0;
    private RadioButton rbToilet;
    private RadioButton rbPot;
    private RadioButton rbDiaper;
    private RadioGroup rgToilet;
    private TextViewCustom title;

    @Override
    public void onDestroyView() {
        // Clears the shared state so that the next opening starts from the first tab with no
        // entries and with no children selected in ChildBusiness.
        selectedTab = 0;
        bathItems.clear();
        ChildBusiness.getInstance().unselectAllChildren();
        super.onDestroyView();
    }

    @Override
    public void refreshData() {
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.Daily_Report_Bath));
        // A single child triggers a load of today's entries. Otherwise one local entry is created
        // with the list of all child ids, dated and timed now, and shown at once.
        if (childOrChildren != null && childOrChildren.size() == 1) {
            DateTime selectedDate = new DateTime();
            // The child id is narrowed to int for the task.
            LoadBathTask loadBathTask = new LoadBathTask((int) childOrChildren.get(0).getId(), selectedDate);
            pendingTasks.add(loadBathTask);
            loadBathTask.execute();
        } else {
            BathRes bathRes = new BathRes();
            ArrayList<Integer> children = new ArrayList<>();
            for (Child child : childOrChildren) {
                children.add((int) child.getId());
            }
            bathRes.setChildren(children);
            DateTime date = new DateTime();
            bathRes.setDate(date);
            bathRes.setTime(date);
            bathRes.setLocal(true);
            bathItems.add(bathRes);
            // There is no network call on this path, so the loader is hidden here. On the
            // single-child path, LoadBathTask hides it instead.
            loaderContainer.setVisibility(View.GONE);
            refresh();
        }
    }

    /**
     * OK is enabled only when the current entry has equipment chosen and is local. For example, a
     * loaded entry that is not local keeps OK disabled even though it has equipment.
     */
    private void enableDisableOckButton() {
        okButton.setEnabled(bathItems.get(selectedTab).getEquipment() != null && bathItems.get(selectedTab).getLocal());
    }

    @Override
    public void onPause() {
        // Any pause closes the dialog, so it never resumes with stale state.
        dismiss();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_dr_bath, container, false);

        // Removes the dialog's title bar and gives the window a rounded background.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_rounded_edittext);

        scrollingView = view.findViewById(R.id.parentLayout);

        // The title view belongs to the hosting activity, not to the dialog. refreshData sets its
        // text.
        title = (TextViewCustom) Objects.requireNonNull(getActivity()).findViewById(R.id.titleTv);

        CheckedTextViewCustom timePickerTitle = view.findViewById(R.id.timePickerTitle);
        timePickerTitle.setText(getString(R.string.daily_time));

        if (getArguments() != null) {
            // The argument is expected to hold a Serializable set of Child. The set's iteration
            // order decides the order of names and of child ids.
            Set<Child> child = (Set<Child>) getArguments().getSerializable("child");
            childOrChildren.addAll(child);
        }
        TextViewCustom childrenList = view.findViewById(R.id.childrenList);
        if (childOrChildren != null) {
            StringBuilder text = new StringBuilder();
            for (Child p : childOrChildren) {
                text.append(p.getNickname());
                // A separator is added after every name except the one equal to the last element,
                // so children A, B and C give "A, B, C".
                if (!p.equals(childOrChildren.get(childOrChildren.size() - 1))) {
                    text.append(", ");
                }
            }
            childrenList.setText(text);
        }

        counterTabHostScrollView = view.findViewById(R.id.counterTabHostlScrollView);

        timePickerEt = view.findViewById(R.id.timePickerEt);
        // Typed input is turned off, so the time can only be changed through the picker dialog.
        timePickerEt.setInputType(InputType.TYPE_NULL);
        timePickerEt.setOnClickListener(view1 -> {
            Calendar mcurrentTime = Calendar.getInstance();
            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);

            TimePickerDialog mTimePicker;
            // The picker opens at the current time. The listener receives the bathItems list and
            // the selectedTab value as they are when the button is clicked.
            mTimePicker = new TimePickerDialog(getActivity(), R.style.timePickerStyle, new OnDRTimeSetListener(getContext(), bathItems, timePickerEt, selectedTab, hour, minute), hour, minute, false);
            mTimePicker.show();
        });

        rgToilet = view.findViewById(R.id.rg_toilet);
        rbDiaper = view.findViewById(R.id.rb_diaper);
        rbPot = view.findViewById(R.id.rb_pot);
        rbToilet = view.findViewById(R.id.rb_toilet);

        rbDiaper.setCompoundDrawablesWithIntrinsicBounds(PictureUtils.createStateDrawableFromSvg(getResources(), R.raw.dr_wc_diaper_bg, R.raw.dr_wc_diaper_circle_tp), null, null, null);
        rbPot.setCompoundDrawablesWithIntrinsicBounds(PictureUtils.createStateDrawableFromSvg(getResources(), R.raw.dr_wc_potty_bg, R.raw.dr_wc_potty_circle_tp), null, null, null);
        rbToilet.setCompoundDrawablesWithIntrinsicBounds(PictureUtils.createStateDrawableFromSvg(getResources(), R.raw.dr_wc_toilet_bg, R.raw.dr_wc_toilet_circle_tp), null, null, null);

        timesTabHost = view.findViewById(R.id.tabhost);
        timesTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realmoodtabcontent);

        // A placeholder tab labelled "1" keeps the host from being empty. LoadBathTask removes its
        // indicator view when it loads entries.
        TabHost.TabSpec item0 = timesTabHost.newTabSpec("item0").setIndicator(createSquaredTabView("1"));
        timesTabHost.addTab(item0, ItemCellFragment.class, new Bundle());

        // On every tab switch, the index is stored first and then the widgets are repainted from
        // that entry.
        timesTabHost.setOnTabChangedListener(s -> {
            selectedTab = timesTabHost.getCurrentTab();
            refresh();
        });
        // A one-shot listener scrolls the tab strip to its right end after the first layout, so
        // the last tab is in view. It then removes itself so later layouts don't scroll again.
        counterTabHostScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                counterTabHostScrollView.fullScroll(View.FOCUS_RIGHT);
                counterTabHostScrollView.removeOnLayoutChangeListener(this);
            }
        });

        bodyEt = view.findViewById(R.id.bodyEdit);
        bodyEt.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Only the entry at selectedTab receives the notes. The loop also skips the write
                // when the index is out of range.
                for (int i = 0; i < bathItems.size(); i++) {
                    if (i == selectedTab) {
                        bathItems.get(i).setNotes(bodyEt.getText().toString());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Scrolls the dialog to the bottom before each edit so the notes field stays
                // visible.
                scrollingView.fullScroll(View.FOCUS_DOWN);
            }
        });

        typeSpinner = view.findViewById(R.id.shit_type_spinner);

        typeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Selected item ids 1 to 4 map to DRY, WET, BOWEL_MOVEMENT and
                // WET_AND_BOWEL_MOVEMENT. Id 0 leaves the stored type unchanged.
                for (int k = 0; k < bathItems.size(); k++) {
                    if (k == selectedTab) {
                        if (typeSpinner.getSelectedItemId() == 1) {
                            bathItems.get(k).setType("DRY");
                        } else if (typeSpinner.getSelectedItemId() == 2) {
                            bathItems.get(k).setType("WET");
                        } else if (typeSpinner.getSelectedItemId() == 3) {
                            bathItems.get(k).setType("BOWEL_MOVEMENT");
                        } else if (typeSpinner.getSelectedItemId() == 4) {
                            bathItems.get(k).setType("WET_AND_BOWEL_MOVEMENT");
                        }
                    }
                }
                // Positions 3 and 4 are the bowel movement types, so only they show the
                // constitution spinner. Choosing position 1 or 2 on a local entry also clears its
                // stored constitution. Position 0 only hides the spinner, so a repaint that resets
                // the spinner to 0 does not erase data. The constSpinner field is read when the
                // callback runs and is assigned further down in this method.
                if (i == 4 || i == 3) {
                    constSpinner.setVisibility(View.VISIBLE);
                } else {
                    constSpinner.setVisibility(View.GONE);
                    if (i != 0 && selectedTab < bathItems.size() && bathItems.get(selectedTab).getLocal()) {
                        bathItems.get(selectedTab).setConstitution(null);
                        constSpinner.setSelection(0);
                    }
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        constSpinner = view.findViewById(R.id.shit_constitution_spinner);

        constSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Selected item ids 1 to 3 map to LOOSE, NORMAL and SOLID. Id 0 leaves the stored
                // constitution unchanged.
                for (int k = 0; k < bathItems.size(); k++) {
                    if (k == selectedTab) {
                        if (constSpinner.getSelectedItemId() == 1) {
                            bathItems.get(k).setConstitution("LOOSE");
                        } else if (constSpinner.getSelectedItemId() == 2) {
                            bathItems.get(k).setConstitution("NORMAL");
                        } else if (constSpinner.getSelectedItemId() == 3) {
                            bathItems.get(k).setConstitution("SOLID");
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        okButton = view.findViewById(R.id.okButton);

        okButton.setOnClickListener(onOkClickedListener);
        loaderContainer = view.findViewById(R.id.loader_container);

        return view;
    }

    /**
     * Builds a square tab indicator showing the given label.
     */
    private ResourceSquaredTab createSquaredTabView(String resName) {
        ResourceSquaredTab tabView = new ResourceSquaredTab(getActivity());
        tabView.setResourceName(resName);
        return tabView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        FragmentActivity activity = getActivity();
        // The activity title is touched only while the fragment is still attached to an activity.
        if (this.isAdded() && activity != null) {

            title.setVisibility(View.VISIBLE);
        }
        super.onDismiss(dialog);
    }

    /**
     * Repaints the widgets from the entry at selectedTab. The radio listener is detached first so
     * that clearCheck and setChecked here don't write equipment back into the entry.
     */
    public void refresh() {
        rgToilet.setOnCheckedChangeListener(null);
        for (int i = 0; i < bathItems.size(); i++) {
            if (i == selectedTab) {
                enableDisableOckButton();
                rgToilet.clearCheck();

                if (bathItems.get(i).getTime() != null) {
                    // Shown in 24-hour form, so a time of 2:05 pm reads "14:05". The picker is
                    // locked for entries that are not local.
                    timePickerEt.setText(bathItems.get(i).getTime().toString("HH:mm"));
                    timePickerEt.setEnabled(bathItems.get(i).getLocal());
                } else {
                    timePickerEt.setText(R.string.select);
                }
                if (bathItems.get(i).getNotes() != null) {
                    bodyEt.setText(bathItems.get(i).getNotes());
                    // Notes can be edited only on local entries. When notes are null the field is
                    // cleared and enabled whatever the local flag is.
                    bodyEt.setEnabled(bathItems.get(i).getLocal());
                } else {
                    bodyEt.setText("");
                    bodyEt.setEnabled(true);
                }
                rbDiaper.setChecked(false);
                rbPot.setChecked(false);
                rbToilet.setChecked(false);
                if (bathItems.get(i).getEquipment() != null) {
                    // Only the first equipment value is shown. A value other than the three known
                    // ones leaves all buttons unchecked.
                    switch (bathItems.get(i).getEquipment().get(0)) {
                        case "DIAPER":
                            rbDiaper.setChecked(true);
                            break;
                        case "POTTY":
                            rbPot.setChecked(true);
                            break;
                        case "TOILET":
                            rbToilet.setChecked(true);
                            break;
                    }
                }
                // Spinner positions 1 to 4 mirror the mapping in the type listener, and a null
                // type resets the spinner to the empty position 0.
                if (bathItems.get(i).getType() != null) {
                    switch (bathItems.get(i).getType()) {
                        case "DRY":
                            typeSpinner.setSelection(1);
                            break;
                        case "WET":
                            typeSpinner.setSelection(2);
                            break;
                        case "BOWEL_MOVEMENT":
                            typeSpinner.setSelection(3);
                            break;
                        case "WET_AND_BOWEL_MOVEMENT":
                            typeSpinner.setSelection(4);
                            break;
                    }
                } else {
                    typeSpinner.setSelection(0);
                }


                // An unknown constitution value leaves the spinner's selection and visibility as
                // they were.
                if (bathItems.get(i).getConstitution() != null) {
                    switch (bathItems.get(i).getConstitution()) {
                        case "LOOSE":
                            constSpinner.setSelection(1);
                            constSpinner.setVisibility(View.VISIBLE);
                            break;
                        case "NORMAL":
                            constSpinner.setSelection(2);
                            constSpinner.setVisibility(View.VISIBLE);
                            break;
                        case "SOLID":
                            constSpinner.setSelection(3);
                            constSpinner.setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    constSpinner.setVisibility(View.GONE);
                    constSpinner.setSelection(0);
                }
                // Entries that are not local are read-only, so the equipment buttons and both
                // spinners are disabled for them.
                if (bathItems.get(i).getLocal()) {
                    for (int k = 0; k < rgToilet.getChildCount(); k++) {
                        rgToilet.getChildAt(k).setEnabled(true);
                    }
                    typeSpinner.setEnabled(true);
                    constSpinner.setEnabled(true);
                } else {
                    for (int k = 0; k < rgToilet.getChildCount(); k++) {
                        rgToilet.getChildAt(k).setEnabled(false);
                    }
                    typeSpinner.setEnabled(false);
                    constSpinner.setEnabled(false);
                }
            }
        }
        rgToilet.setOnCheckedChangeListener(radioGroubListener);
    }

    /**
     * Fetches a child's entries for a date. On success it makes one tab per entry plus an extra
     * tab for a new local entry. On failure it shows a toast and closes the dialog.
     */
    class LoadBathTask extends DailyReportBusiness.GetBathTask {

        public LoadBathTask(Integer childId, DateTime selectedDate) {
            super(childId, selectedDate);
        }

        @Override
        protected List<BathRes> doNetworkTask() throws Exception {
            return super.doNetworkTask();
        }

        @Override
        protected void onPostExecute(List<BathRes> bathRes1) {
            super.onPostExecute(bathRes1);
            if (exception == null && bathRes1 != null) {
                int bathItemsCount = bathRes1.size();
                if (bathItemsCount != 0) {
                    // From here on, bathRes1 and bathItems are the same list object.
                    bathItems = bathRes1;
                    // Removes the placeholder tab's indicator view, so the loaded entries are
                    // numbered from 1.
                    timesTabHost.getTabWidget().removeView(timesTabHost.getTabWidget().getChildTabViewAt(0));
                    for (int k = 0; k < bathItemsCount; k++) {
                        // Tabs are labelled from 1. For example, three loaded entries give tabs
                        // "1", "2" and "3".
                        int i = k + 1;
                        String counter = String.valueOf(i);
                        TabHost.TabSpec item = timesTabHost.newTabSpec("item" + counter)
                                .setIndicator(createSquaredTabView(counter));
                        Bundle bundle = new Bundle();
                        bundle.putString(TYPE, counter);
                        timesTabHost.addTab(item, ItemCellFragment.class, bundle);
                    }
                    BathRes bathRes = new BathRes();
                    bathRes.setChild((int) childOrChildren.get(0).getId());
                    DateTime date = new DateTime();
                    bathRes.setDate(date);
                    bathRes.setTime(date);
                    bathRes.setLocal(true);
                    bathItems.add(bathRes);
                    // The new entry has already been added, so the size counts it too: three
                    // loaded entries give the label "4" and the tag "item4".
                    String counter = String.valueOf(bathRes1.size());
                    TabHost.TabSpec item = timesTabHost.newTabSpec("item" + counter)
                            .setIndicator(createSquaredTabView(counter));
                    Bundle bundle = new Bundle();
                    bundle.putString(TYPE, counter);
                    timesTabHost.addTab(item, ItemCellFragment.class, bundle);
                    // After a 1 ms delay, clicks the indicator at position bathItemsCount, which
                    // is the one added last. This runs the tab-change listener, which selects and
                    // repaints the new entry.
                    new Handler().postDelayed(() -> timesTabHost.getTabWidget().getChildAt(bathItemsCount).performClick(), 1);
                } else {
                    // Nothing is stored yet, so the placeholder tab holds a single new local entry
                    // for the child.
                    BathRes bathRes = new BathRes();
                    bathRes.setChild((int) childOrChildren.get(0).getId());
                    DateTime date = new DateTime();
                    bathRes.setDate(date);
                    bathRes.setTime(date);
                    bathRes.setLocal(true);
                    bathItems.add(bathRes);
                }
                refresh();
            } else {
                if (exception != null) {
                    // The exception's cause is required to be non-null. An UnknownHostException
                    // cause shows the no-internet message; any other cause shows its own text.
                    if (UnknownHostException.class.equals(Objects.requireNonNull(exception.getCause()).getClass())) {
                        Toast.makeText(getContext(), R.string.dialog_no_internet_message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), exception.getCause() + "", Toast.LENGTH_SHORT).show();
                    }
                }
                // Any failure or null result closes the dialog.
                dismiss();
            }
            // On every path, the task leaves pendingTasks and the loader is hidden.
            pendingTasks.remove(this);
            loaderContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Posts the prepared entries and closes the dialog on success. When checkNetworkException
     * returns true, the dialog stays open.
     */
    class SaveNewBathTask extends DailyReportBusiness.PostBathTask {

        public SaveNewBathTask(List<BathRes> bathRes) {
            super(bathRes);
        }

        @Override
        protected void onPostExecute(List<BathRes> bathRes) {
            super.onPostExecute(bathRes);
            pendingTasks.remove(this);
            if (checkNetworkException(bathRes, exception))
                return;
            dismiss();
        }

    }

    // Empty content fragment for the tab host entries
    public static class ItemCellFragment extends Fragment {
    }

    /**
     * Stores a one-element equipment list for the checked button and then updates the OK button.
     * Any other id, such as none being checked, leaves the equipment unchanged.
     */
    class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            List<String> equipmentList = new ArrayList<>();
            switch (group.getCheckedRadioButtonId()) {
                case rb_diaper:
                    equipmentList.add("DIAPER");
                    bathItems.get(selectedTab).setEquipment(equipmentList);
                    break;
                case rb_pot:
                    equipmentList.add("POTTY");
                    bathItems.get(selectedTab).setEquipment(equipmentList);
                    break;
                case rb_toilet:
                    equipmentList.add("TOILET");
                    bathItems.get(selectedTab).setEquipment(equipmentList);
                    break;
            }
            enableDisableOckButton();
        }
    }

}
