/*
 * Shows a dialog for recording moods for one child or a group, with one tab per mood entry. For a
 * single child, refreshData loads today's moods and LoadMoodTask builds a tab per loaded entry
 * plus a new local one. For several children, it creates a single local entry that holds all their
 * ids. Every view reads and writes moodItems at index selectedTab; the tab listener moves that
 * index and refresh copies the entry into the time button, notes field and radio buttons. OK
 * splits group entries per child and posts the local ones, closing the dialog on success.
 */
package com.lanravio.teacherapp.ui.dailyreport;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import com.lanravio.common.components.CheckedTextViewCustom;
import com.lanravio.common.components.TextViewCustom;
import com.lanravio.common.network.daily.ResourceSquaredTab;
import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.MoodRes;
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
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.joda.time.DateTime;

public class DRMoodsDialogFragment extends MainActivityDialogFragment {

	private RadioGroup rgMood;
	private EditText bodyEt;
	private RadioButton rbSad, rbOk, rbHappy;
	private TextViewCustom title;
	/**
	 * Children from the "child" argument; their count decides in refreshData between loading one
	 * child's moods and creating a shared entry.
	 */
	private final List<Child> childOrChildren = new ArrayList<>();
	RadioGroupListener radioGroupListener = new RadioGroupListener();
	private Button okButton;
	private Button timePickerEt;
	private HorizontalScrollView counterTabHostScrollView;
	private android.view.View loaderContainer;
	private FragmentTabHost moodTabHost;
	/**
	 * One entry per tab, indexed by selectedTab; LoadMoodTask replaces it with the loaded list,
	 * and onDestroyView clears it.
	 */
	private List<MoodRes> moodItems = new ArrayList<>();
	/**
	 * Index of the current tab that every handler uses to pick its entry; it starts at 0 to match
	 * the single initial tab.
	 */
	private int selectedTab = 0;

	/**
	 * OK is usable only when the current entry has a mood and is local; the call throws if
	 * selectedTab is outside moodItems.
	 */
	private void enableDisableOckButton() {
		okButton.setEnabled(moodItems.get(selectedTab).getTemper() != null && moodItems.get(selectedTab).getLocal());
	}

	@Override
	public void onDestroyView() {
		// Resets per-dialog state and the children's selection in ChildBusiness, so a later dialog
		// starts on the first tab with no entries.
		selectedTab = 0;
		moodItems.clear();
		ChildBusiness.getInstance().unselectAllChildren();
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// Leaving the screen closes the dialog instead of keeping it across the pause.
		dismiss();
		super.onPause();
	}

	@Override
	public void refreshData() {
		title.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.Daily_Report_Moods));

		// With exactly one child, today's moods are fetched, and the form waits for LoadMoodTask
		// to build the tabs.
		if (childOrChildren.size() == 1) {
			DateTime date = new DateTime();
			DRMoodsDialogFragment.LoadMoodTask loadMoodTask = new DRMoodsDialogFragment.LoadMoodTask((int) childOrChildren.get(0).getId(), date);
			pendingTasks.add(loadMoodTask);
			loadMoodTask.execute();
		} else {
			// Several children, or none, share one new local entry holding all their ids and
			// stamped with the current date and time; it is split per child only on OK.
			MoodRes moodRes = new MoodRes();
			ArrayList<Integer> childList = new ArrayList<>();
			for (Child child : childOrChildren) {
				childList.add((int) child.getId());
			}
			moodRes.setChildren(childList);
			DateTime date = new DateTime();
			moodRes.setDate(date);
			moodRes.setTime(date);
			moodRes.setLocal(true);
			moodItems.add(moodRes);
			// No network call here, so the form shows the entry at index 0 at once.
			refresh();
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_dr_moods, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_rounded_edittext);
		// The argument is cast to a Set, and its iteration order sets the order of the names and
		// of childOrChildren.
		if (getArguments() != null) {
			Set<Child> childSet = (Set<Child>) getArguments().getSerializable("child");
			childOrChildren.addAll(childSet);
		}
		FragmentActivity activity = getActivity();
		Objects.requireNonNull(activity);
		// The title view belongs to the host activity, not to the dialog layout, which is why
		// onDismiss touches it only while attached.
		title = (TextViewCustom) activity.findViewById(R.id.titleTv);
		scrollingView = view.findViewById(R.id.parentLayout);
		TextViewCustom childrenList = view.findViewById(R.id.childrenList);
		if (!childOrChildren.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Child child : childOrChildren) {
				sb.append(child.getNickname());
				// The separator is skipped for the child equal to the last one, so children A, B
				// and C give "A, B, C".
				if (!child.equals(childOrChildren.get(childOrChildren.size() - 1))) {
					sb.append(", ");
				}
			}
			childrenList.setText(sb);
		}
		CheckedTextViewCustom timePickerTitle = view.findViewById(R.id.timePickerTitle);

		timePickerTitle.setText(getString(R.string.daily_time));
		counterTabHostScrollView = view.findViewById(R.id.counterTabHostlScrollView);
		// Scrolls the tab strip to its right end after the first layout only; the listener removes
		// itself, so later layouts keep the user's scroll.
		counterTabHostScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			    counterTabHostScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                counterTabHostScrollView.removeOnLayoutChangeListener(this);
            }
        });
		timePickerEt = view.findViewById(R.id.timePickerEt);
		timePickerEt.setInputType(InputType.TYPE_NULL);

		// The time listener gets moodItems and selectedTab as they are at click time, so the
		// chosen time goes to the tab that was current when the picker opened; the picker starts
		// at the clock time in 12-hour mode.
		timePickerEt.setOnClickListener(v -> {
			final Calendar c = Calendar.getInstance();
			int mHour = c.get(Calendar.HOUR_OF_DAY);
			int mMinute = c.get(Calendar.MINUTE);
			TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), R.style.timePickerStyle, new OnDRTimeSetListener(getContext(), moodItems, timePickerEt, selectedTab, mHour, mMinute), mHour, mMinute, false);
			timePickerDialog.show();
		});

		rgMood = view.findViewById(R.id.rg_mood);
		rbSad = view.findViewById(R.id.rb_sad);
		rbOk = view.findViewById(R.id.rb_ok);
		rbHappy = view.findViewById(R.id.rb_happy);

		rbSad.setCompoundDrawablesWithIntrinsicBounds(PictureUtils.createStateDrawableFromSvg(getResources(), R.raw.dr_mood_sad_bg, R.raw.dr_mood_sad_circle_tp), null, null, null);
		rbOk.setCompoundDrawablesWithIntrinsicBounds(PictureUtils.createStateDrawableFromSvg(getResources(), R.raw.dr_mood_ok_bg, R.raw.dr_mood_ok_circle_tp), null, null, null);
		rbHappy.setCompoundDrawablesWithIntrinsicBounds(PictureUtils.createStateDrawableFromSvg(getResources(), R.raw.dr_mood_happy_bg, R.raw.dr_mood_happy_circle_tp), null, null, null);
		moodTabHost = view.findViewById(R.id.tabhost);
		moodTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realmoodtabcontent);
		// A placeholder tab labelled 1 exists before any data arrives; LoadMoodTask removes its
		// indicator when entries are loaded.
		moodTabHost.addTab(moodTabHost.newTabSpec("item0").setIndicator(createSquaredTabView("1")), MoodFragment.class, new Bundle());
		// Switching tabs only moves the index and redraws the form from that entry.
		moodTabHost.setOnTabChangedListener(tabId -> {
			selectedTab = moodTabHost.getCurrentTab();
			refresh();
		});

		bodyEt = view.findViewById(R.id.bodyEdit);
		bodyEt.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				// Stores the typed notes in the current entry; refresh's own setText also passes
				// through here and writes the same text back.
				for (int i = 0; i < moodItems.size(); i++) {
					if (i == selectedTab) {
						moodItems.get(i).setNotes(bodyEt.getText().toString());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
			    // Scrolls the form to the bottom as typing begins, keeping the notes field in
			    // view.
			    scrollingView.fullScroll(ScrollView.FOCUS_DOWN);
            }
		});
		okButton = view.findViewById(R.id.okButton);
		okButton.setOnClickListener(onOkClickedListener);
		loaderContainer = view.findViewById(R.id.loader_container);

		return view;
	}

	/**
	 * Only local entries are sent; when there are none, the dialog just closes.
	 */
	View.OnClickListener onOkClickedListener = v -> {
		List<MoodRes> addedMoodItems = new ArrayList<>();
		for (MoodRes moodRes : moodItems) {
			if (moodRes.getLocal())
				addedMoodItems.add(moodRes);
		}
		if (!addedMoodItems.isEmpty()) {
			// A mood entered for several children is split into one entry per child
			for (MoodRes moodRes : new ArrayList<>(addedMoodItems)) {
				if (moodRes.getChildren() != null) {
					// Iterating a copy lets this loop append to addedMoodItems and remove from it
					// safely. Example: one entry for children 5 and 7 becomes one entry for 5 and
					// one for 7.
					for (int i = 0; i < moodRes.getChildren().size(); i++) {
						MoodRes newMoodRes = new MoodRes();
						newMoodRes.setChild(moodRes.getChildren().get(i));
						newMoodRes.setDate(moodRes.getDate());
						newMoodRes.setLocal(moodRes.getLocal());
						newMoodRes.setTime(moodRes.getTime());
						newMoodRes.setTemper(moodRes.getTemper());
						newMoodRes.setNotes(moodRes.getNotes());
						addedMoodItems.add(newMoodRes);
					}
					// The group entry is dropped once its per-child copies are added; entries
					// without a children list stay as they are.
					addedMoodItems.remove(moodRes);
				} 
			}
			// Drops entries without a mood, walking backwards so removals don't shift unchecked
			// indices; the loop stops at 1, so the entry at index 0 is kept even with an empty
			// mood.
			for (int i = addedMoodItems.size() - 1; i >= 1; i--) {
				if (TextUtils.isEmpty(addedMoodItems.get(i).getTemper())) {
					addedMoodItems.remove(i);
				}
			}
			// The task is registered in pendingTasks and unregisters itself in onPostExecute.
			SaveNewMoodTask saveNewMoodTask = new SaveNewMoodTask(addedMoodItems);
			pendingTasks.add(saveNewMoodTask);
			saveNewMoodTask.execute();
		} else {
			dismiss();
		}
	};

	private ResourceSquaredTab createSquaredTabView(String orderNumber) {

		// Builds the squared tab indicator that shows the given label.
		ResourceSquaredTab twc = new ResourceSquaredTab(getActivity());
		twc.setResourceName(orderNumber);
		return twc;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		FragmentActivity activity = getActivity();
		// title is only touched while the fragment is still attached to an activity.
		if (isAdded() && activity != null) {
			title.setVisibility(View.VISIBLE);
		}
		super.onDismiss(dialogInterface);
	}

	class SaveNewMoodTask extends DailyReportBusiness.PostMoodTask {

		public SaveNewMoodTask(List<MoodRes> addedMoodItems) {
			super(addedMoodItems);
		}

		@Override
		protected void onPostExecute(List<MoodRes> moodRes) {
			super.onPostExecute(moodRes);
			pendingTasks.remove(this);
			// The dialog closes once the post succeeds; a failed one keeps it open.
			if (checkNetworkException(moodRes, exception))
				return;
			dismiss();
		}
	}

	class LoadMoodTask extends DailyReportBusiness.GetMoodTask {

		public LoadMoodTask(Integer childId, DateTime date) {
			super(childId, date);
		}

		@Override
		protected List<MoodRes> doNetworkTask() throws Exception {
			return super.doNetworkTask();
		}

		@Override
		protected void onPreExecute() {
			// Shows the loader while today's moods are fetched.
			loaderContainer.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(List<MoodRes> moodRes) {
			super.onPostExecute(moodRes);
			if (checkNetworkException(moodRes, exception)) {
				// A host lookup failure gets the localized load-failure toast, and any other cause
				// shows its own text; requireNonNull throws if the exception has no cause. The
				// dialog closes in both cases.
				Throwable cause = exception.getCause();
				if (Objects.requireNonNull(cause).getClass().equals(UnknownHostException.class)) {
					Toast.makeText(getContext(), getString(R.string.failed_to_load_message, getString(R.string.mood_list)), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), "" + exception.getCause(), Toast.LENGTH_SHORT).show();
				}
				dismiss();
			} else {
				int countTabs = moodRes.size();
				if (countTabs != 0) {
					// The returned list becomes moodItems itself, so adding the new local entry
					// below also grows moodRes.
					moodItems = moodRes;
					// Removes the placeholder's indicator, then adds one tab per loaded entry,
					// labelled from 1.
					moodTabHost.getTabWidget().removeView(moodTabHost.getTabWidget().getChildTabViewAt(0));
					for (int i = 1; i <= countTabs; i++) {
						TabHost.TabSpec spinnerTabSpec = moodTabHost.newTabSpec(String.valueOf(i)).setIndicator(createSquaredTabView(String.valueOf(i)));
						Bundle args1 = new Bundle();
						args1.putString("Type", String.valueOf(i));
						moodTabHost.addTab(spinnerTabSpec, MoodFragment.class, args1);
					}
					MoodRes moodRes1 = new MoodRes();
					moodRes1.setChild((int) childOrChildren.get(0).getId());
					DateTime date = new DateTime();
					moodRes1.setDate(date);
					moodRes1.setTime(date);
					moodRes1.setLocal(true);
					moodItems.add(moodRes1);
					// moodRes.size() now includes the new local entry. Example: 2 loaded entries
					// give tabs 1 and 2, and this tab is 3.
					TabHost.TabSpec spinnerTabSpec = moodTabHost.newTabSpec(String.valueOf(moodRes.size())).setIndicator(createSquaredTabView(String.valueOf(moodRes.size())));
					Bundle args1 = new Bundle();
					args1.putString("Type", String.valueOf(moodRes.size()));
					moodTabHost.addTab(spinnerTabSpec, MoodFragment.class, args1);
					// After a short delay, clicks the indicator at position countTabs, which is
					// the one just added once the placeholder's view is gone, so the form opens on
					// the new entry.
					new Handler().postDelayed(() -> moodTabHost.getTabWidget().getChildAt(countTabs).performClick(), 1);
				} else {
					// No stored moods, so the placeholder tab stays and shows this single local
					// entry at index 0.
					MoodRes moodRes1 = new MoodRes();
					moodRes1.setChild((int) childOrChildren.get(0).getId());
					DateTime date = new DateTime();
					moodRes1.setDate(date);
					moodRes1.setTime(date);
					moodRes1.setLocal(true);
					moodItems.add(moodRes1);
				}
				refresh();
			}
			// Runs after both success and failure, so the loader hides and the task is
			// unregistered either way.
			loaderContainer.setVisibility(View.GONE);
			pendingTasks.remove(this);
		}
	}

	class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int i) {
			// Called first with the old mood and again after the new one is stored; the second
			// call sets the final button state.
			enableDisableOckButton();
			// Maps each button to its stored mood value; a cleared check matches no case and
			// leaves the mood unchanged.
			switch (radioGroup.getCheckedRadioButtonId()) {
				case R.id.rb_sad:
					moodItems.get(selectedTab).setTemper("SAD");
					break;
				case R.id.rb_ok:
					moodItems.get(selectedTab).setTemper("SERIOUS");
					break;
				case R.id.rb_happy:
					moodItems.get(selectedTab).setTemper("SMILING");
					break;
			}
			enableDisableOckButton();
		}
	}

	/**
	 * Has no body: the form lives in the dialog's own views, and a tab only marks which entry of
	 * moodItems is shown.
	 */
	public static class MoodFragment extends Fragment {

	}

	/**
	 * The radio listener is detached while the form is rebuilt, so clearing and setting buttons
	 * doesn't write a mood back into the entry.
	 */
	private void refresh() {
		rgMood.setOnCheckedChangeListener(null);
		for (int i = 0; i < moodItems.size(); i++) {
			// Only the entry at selectedTab is shown; if the index is outside the list, nothing is
			// updated.
			if (i == selectedTab) {
				enableDisableOckButton();
				rgMood.clearCheck();
				if (moodItems.get(i).getTime() != null) {
					// Times are shown as 24-hour HH:mm, for example 09:05.
					timePickerEt.setText(moodItems.get(i).getTime().toString("HH:mm"));
				} else {
					timePickerEt.setText(getString(R.string.select));
				}
				if (moodItems.get(i).getNotes() != null) {
					bodyEt.setText(moodItems.get(i).getNotes());
				} else {
					bodyEt.setText("");
				}
				rbHappy.setChecked(false);
				rbOk.setChecked(false);
				rbSad.setChecked(false);
				if (moodItems.get(i).getTemper() != null) {
					switch (moodItems.get(i).getTemper()) {
						case "SMILING":
							rbHappy.setChecked(true);
							break;
						case "SERIOUS":
							rbOk.setChecked(true);
							break;
						case "SAD":
							rbSad.setChecked(true);
							break;
					}
				}

				// Entries that are not local are read-only, with time, notes and mood buttons
				// disabled.
				if (moodItems.get(i).getLocal()) {
					timePickerEt.setEnabled(true);
					bodyEt.setEnabled(true);
					for (int j = 0; j < rgMood.getChildCount(); j++) {
						rgMood.getChildAt(j).setEnabled(true);
					}
				} else {
					timePickerEt.setEnabled(false);
					bodyEt.setEnabled(false);
					rgMood.setEnabled(false);
					for (int j = 0; j < rgMood.getChildCount(); j++) {
						rgMood.getChildAt(j).setEnabled(false);
					}
				}
			}
		}
		// Reattached only after the buttons match the entry, so only user taps change the mood.
		rgMood.setOnCheckedChangeListener(radioGroupListener);
	}
}
