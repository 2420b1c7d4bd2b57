/*
 * Shows a dialog for writing one note for each child in a set read from the arguments, with the
 * children's nicknames listed at the top. refreshData starts one load per child for the current
 * date. Each load stores any note it finds in existingNotes and counts down numberOfLoadingNotes.
 * When the count reaches zero, setUpNoteField fills and enables the editor. OK saves the text for
 * every child, creating or updating each note, and a successful save dismisses the dialog.
 * Destroying the view clears the child selection.
 */
package com.lanravio.teacherapp.ui.dailyreport;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.lanravio.common.components.TextViewCustom;
import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.NoteRes;
import com.lanravio.common.ui.MainActivityDialogFragment;
import com.lanravio.common.utils.TextWatcherAdapter;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.business.DailyReportBusiness;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.joda.time.DateTime;

public class DRNotesDialogFragment extends MainActivityDialogFragment {
    /**
     * Filled from the argument Set, so it follows that set's iteration order.
     */
    private final List<Child> childOrChildren = new ArrayList<>();
    /**
     * Notes keyed by child id cast to int; only non-null load results are stored, so a missing key
     * means that child gets a new note on OK.
     */
    private final SparseArray<NoteRes> existingNotes = new SparseArray<>();
    private EditText bodyEditText;
    private TextViewCustom title;
    private TextViewCustom created;
    private TextViewCustom modified;
    private Button okButton;
    /**
     * Set to the child count in refreshData and decremented once per finished load; reaching zero
     * triggers setUpNoteField.
     */
    private int numberOfLoadingNotes;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_dr_notes, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_rounded_edittext);
        if (getArguments() != null) {
            @SuppressWarnings("unchecked") Set<Child> children = (Set<Child>) getArguments().getSerializable("child");
            childOrChildren.addAll(children);
        }
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        // The title view is found in the host activity's layout, not in this dialog's inflated
        // view.
        title = activity.findViewById(R.id.titleTv);
        TextViewCustom childrenList = view.findViewById(R.id.childrenList);

        if (!childOrChildren.isEmpty()) {
            StringBuilder children = new StringBuilder();

            for (Child c : this.childOrChildren) {
                children.append(c.getNickname());
                // Skips the separator only after the element equal to the last one, so A, B, C
                // becomes "A, B, C".
                if (!c.equals(this.childOrChildren.get(this.childOrChildren.size() - 1))) {
                    children.append(", ");
                }
            }

            childrenList.setText(children);
        }

        modified = view.findViewById(R.id.modified);
        created = view.findViewById(R.id.created);
        okButton = view.findViewById(R.id.okButton);
        bodyEditText = view.findViewById(R.id.bodyEdit);
        // Stays disabled until every load has finished and setUpNoteField runs.
        bodyEditText.setEnabled(false);

        okButton.setOnClickListener(onOkClickedListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        ChildBusiness.getInstance().unselectAllChildren();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        dismiss();
        super.onPause();
    }

    @Override
    public void refreshData() {
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.Daily_Report_Notes));

        if (!childOrChildren.isEmpty()) {
            // The count is set before any task starts, so it covers every callback that follows.
            numberOfLoadingNotes = childOrChildren.size();

            // One timestamp is shared, so every child is queried for the same date.
            DateTime date = new DateTime();

            for (Child childOrChild : childOrChildren) {
                LoadNoteTask loadNoteTask = new LoadNoteTask((int) childOrChild.getId(), date);
                // Tracked in the inherited pendingTasks; each load removes itself when it
                // finishes.
                pendingTasks.add(loadNoteTask);
                loadNoteTask.execute();
            }
        }
    }

    private void setUpNoteField() {
        // The list is non-empty here, because the counter only reaches zero when at least one load
        // was started.
        NoteRes existingNote = existingNotes.get((int) childOrChildren.get(0).getId());

        // Prefills only when exactly one child is shown. With several children the field starts
        // empty and OK stays disabled, even if some of them have notes.
        if (childOrChildren.size() == 1 && existingNote != null) {
            bodyEditText.setText(existingNote.getText());
            okButton.setEnabled(!bodyEditText.getText().toString().equals(""));

            String createdAt = getResources().getString(R.string.created_at) + " ";
            String modifiedAt = getResources().getString(R.string.modified_at) + " ";

            created.setText(createdAt.concat(existingNote.getCreated().toString("HH:mm")));

            // The modified time appears only when it differs from the created time; both use
            // HH:mm, for example "09:05".
            if (existingNote.getCreated().equals(existingNote.getModified())) {
                modified.setVisibility(View.GONE);
            } else {
                modified.setText(modifiedAt.concat(existingNote.getModified().toString("HH:mm")));
                modified.setVisibility(View.VISIBLE);
            }
        } else {
            okButton.setEnabled(false);
        }

        bodyEditText.setEnabled(true);
        // Keeps OK enabled only while the body is non-empty.
        bodyEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                okButton.setEnabled(!bodyEditText.getText().toString().equals(""));
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        final FragmentActivity activity = getActivity();
        // Restores the activity title only while this fragment is still attached.
        if (isAdded() && activity != null) {
            title.setVisibility(View.VISIBLE);
        }
        super.onDismiss(dialog);
    }

    View.OnClickListener onOkClickedListener = v -> {
        // The same body text goes to every child. An existing note gets a new modified time and is
        // sent by PutNoteTask; otherwise a new note with the current created time is sent by
        // PostNoteTask.
        for (Child c : childOrChildren) {
            int childID = (int) c.getId();
            NoteRes selectedNote = existingNotes.get(childID);
            if (selectedNote == null) {
                NoteRes newNote = new NoteRes();
                newNote.setCreated(new DateTime());
                newNote.setText(bodyEditText.getText().toString());
                newNote.setChild(c.getId());

                SaveNewNoteTask uploadNewEventTask = new SaveNewNoteTask(newNote);
                uploadNewEventTask.execute();
            } else {
                selectedNote.setModified(new DateTime());
                selectedNote.setText(bodyEditText.getText().toString());

                UpdateNoteTask updateNoteTask = new UpdateNoteTask(selectedNote);
                updateNoteTask.execute();
            }
        }
    };

    class SaveNewNoteTask extends DailyReportBusiness.PostNoteTask {
        public SaveNewNoteTask(NoteRes note) {
            super(note.getChild(), note.getCreated(), note.getText());
        }

        protected void onPostExecute(NoteRes result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            // When checkNetworkException returns true, the dialog stays open.
            if (checkNetworkException(result, exception)) {
                return;
            }

            // Each successful post dismisses the dialog, so with several children the first
            // success closes it while other saves may still be running.
            dismiss();
        }
    }

    class LoadNoteTask extends DailyReportBusiness.GetNoteTask {
        public LoadNoteTask(Integer child, DateTime date) {
            super(child, date);
        }

        protected void onPostExecute(NoteRes result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            // A failed or empty load still counts down below, so the editor is set up even when
            // some loads fail.
            if (!checkNetworkException(result, exception)) {
                if (result != null) {
                    existingNotes.put((int) result.getChild(), result);
                }
            }
            // Set up the note field once every child's note has loaded
            if (--numberOfLoadingNotes == 0) {
                setUpNoteField();
            }
            // Drops this task from pendingTasks only after the counter has been handled.
            pendingTasks.remove(this);
        }
    }

    class UpdateNoteTask extends DailyReportBusiness.PutNoteTask {
        public UpdateNoteTask(NoteRes note) {
            super(note);
        }

        protected void onPostExecute(NoteRes result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            if (checkNetworkException(result, exception)) {
                return;
            }

            // A successful update closes the dialog, the same way a successful post does.
            dismiss();
        }
    }
}
