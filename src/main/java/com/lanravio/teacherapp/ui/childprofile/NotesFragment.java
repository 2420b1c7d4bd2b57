/*
 * Shows a child's notes with a button for starting a new note, inside a ChildProfileActivity that
 * also implements NotesInterface. As in the inbox, setUserVisibleHint stores the child id and
 * triggers onResume, which asks the activity to fetch notes; the list arrives through setNotes.
 * Tapping a note or the new-note button hands a note to the activity's editNote. addNote,
 * updateNote and deleteNote change the adapter's list in place and redraw it.
 */
package com.lanravio.teacherapp.ui.childprofile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.pojo.Note;

import java.util.List;

public class NotesFragment extends Fragment {

    private List<Note> notes;
    private NotesAdapter notesAdapter;
    private View view;
    private ProgressBar progress;
    private ListView notesList;
    private Button newNoteButton;
    /**
     * Zero means no fetch is wanted; it is set only while the page is visible.
     */
    private long childId;
    private static final String EXTRA_CHILD_ID = "extra_child_id";


    public static NotesFragment newInstance(final Long childId) {

        Bundle bundle = new Bundle();
        bundle.putLong(NotesFragment.EXTRA_CHILD_ID, childId);
        NotesFragment notesFragment = new NotesFragment();
        notesFragment.setArguments(bundle);
        return notesFragment;

    }

    @Override
    public void onResume() {

        super.onResume();
        // A lifecycle resume before the page is made visible finds childId 0 and fetches nothing.
        if (this.childId != 0) {
            ((ChildProfileActivity) getActivity()).getNotesTaskTeacher(this.childId);
        }

    }

    @Override
    public void onPause() {

        super.onPause();
        this.childId = 0;

    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_notes, null);
        newNoteButton = view.findViewById(R.id.newNoteButton);
        newNoteButton.setOnClickListener(onNewNoteClickListener);
        notesList = view.findViewById(R.id.noteslist);
        notesAdapter = new NotesAdapter(getActivity());
        notesList.setAdapter(notesAdapter);
        notesList.setOnItemClickListener(onNoteClickedListener);
        progress = view.findViewById(R.id.notesProgress);
        displayNotes();
        return view;
    }

    /**
     * Implemented by the host activity; both this fragment and the edit dialog cast the activity
     * to it.
     */
    public interface NotesInterface {
        void editNote(Note note);
        void saveNote(Note note);
        void deleteNote(Note note);
    }


    private void displayNotes() {
        // Needs both the data and the views. Whichever arrives second shows the list, hides the
        // progress bar and reveals the new-note button.
        if (notes != null && notesList != null) {
            newNoteButton.setVisibility(View.VISIBLE);
            notesList.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            notesAdapter.setNotes(notes);
        }
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
        displayNotes();
    }

    public void updateNote(Note note) {
        // The argument is unused: this only redraws, so the change must already be on a note
        // object in the list.
        notesAdapter.notifyDataSetChanged();
    }

    public void addNote(Note note) {
        // New notes go on top. This writes into the list held by the adapter, so setNotes must
        // have run first.
        notesAdapter.getNotes().add(0, note);
        notesAdapter.notifyDataSetChanged();
    }

    public void deleteNote(Note note) {
        // remove matches with Note.equals, so the argument must match a note in the list.
        notesAdapter.getNotes().remove(note);
        notesAdapter.notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener onNoteClickedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Note originalNote = notesAdapter.getItem(position);
            ((NotesInterface) getActivity()).editNote(originalNote);
        }
    };

    View.OnClickListener onNewNoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A fresh note goes to the same editor as an existing one.
            Note note = new Note();
            ((NotesInterface) getActivity()).editNote(note);
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Defaults to 0, which makes onResume skip the fetch.
            this.childId = getArguments().getLong(NotesFragment.EXTRA_CHILD_ID, 0);
            if (view != null) {
                onResume();
            }
        } else {
            onPause();
        }
    }
}
