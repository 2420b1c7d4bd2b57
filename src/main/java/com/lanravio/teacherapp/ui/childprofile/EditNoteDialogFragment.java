/*
 * Dialog that edits one note's title and text and reports the result to the hosting activity,
 * which must implement NotesFragment.NotesInterface. The note is given through setNote before
 * showing. It is saved into the instance state under "note" and read back in onCreate when the
 * dialog is recreated. Saving copies both fields into the same note object and passes it to
 * saveNote; deleting passes it to deleteNote; each then dismisses the dialog.
 */
package com.lanravio.teacherapp.ui.childprofile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.TeacherBusiness;
import com.lanravio.teacherapp.pojo.Note;

public class EditNoteDialogFragment extends DialogFragment {

    Note note;

    EditText titleEdit;
    EditText bodyEdit;
    Button okButton;
    Button deleteNoteButton;

    /**
     * The host activity is cast on click, so it must implement NotesInterface or a
     * ClassCastException is thrown.
     */
    View.OnClickListener onDeleteNoteClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((NotesFragment.NotesInterface) getActivity()).deleteNote(note);
            dismiss();
        }
    };
    View.OnClickListener onSaveNoteClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The fields are written into the note before saveNote, so the activity receives the
            // edited object itself.
            note.setText(bodyEdit.getText().toString());
            note.setTitle(titleEdit.getText().toString());
            ((NotesFragment.NotesInterface) getActivity()).saveNote(note);
            dismiss();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            note = (Note) savedInstanceState.getSerializable("note");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("note", note);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_edit_note, null);
        titleEdit = view.findViewById(R.id.titleEdit);
        bodyEdit = view.findViewById(R.id.bodyEdit);
        okButton = view.findViewById(R.id.buttonSaveNote);
        deleteNoteButton = view.findViewById(R.id.buttonDeleteNote);
        // An id of 0 is treated as a note not yet stored, so the delete button is hidden.
        if (note.getId() == 0) {
            deleteNoteButton.setVisibility(View.GONE);
        }
        titleEdit.setText(note.getTitle());
        bodyEdit.setText(note.getText());
        okButton.setOnClickListener(onSaveNoteClickedListener);
        deleteNoteButton.setOnClickListener(onDeleteNoteClickedListener);
        // Removes the dialog's title bar and gives its window a rounded background.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_rounded_edittext);

        // A note with no author, or one written by the signed-in teacher, stays editable; the
        // empty branch keeps the default editable state.
        if (note.getAuthorTeacherId() == null || note.getAuthorTeacherId() == TeacherBusiness.getInstance().getCurrentTeacher().getId()) {
        } else {
            // notes written by another teacher are read-only: lock the fields and hide the buttons
            titleEdit.setEnabled(false);
            bodyEdit.setEnabled(false);
            okButton.setVisibility(View.GONE);
            deleteNoteButton.setVisibility(View.GONE);
        }

        return view;
    }

    public void setNote(Note note) {
        // Must be called before the dialog is shown; a recreated dialog gets the note from its
        // saved state.
        this.note = note;
    }
}
