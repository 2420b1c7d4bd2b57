/*
 * Shows a small form and, once a valid name is entered, starts CreatePlaceTask and closes at once.
 * The task posts the name and address, and when the server returns the place it calls refreshData
 * on the owning AttendanceFragment. The owner is handed in through setOwner rather than the
 * arguments bundle, so a dialog the system rebuilds has no owner, and the reload is skipped.
 */
package com.lanravio.teacherapp.ui.attendance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.lanravio.common.network.places.PostPlaces;
import com.lanravio.common.pojo.Place;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.network.NetworkAsyncTaskTeacher;

/**
 * Asks for the name and address of a temporary place (an outing, a gym...), creates it on the
 * server and has the attendance page reload its places.
 */
public class AddPlaceDialogFragment extends DialogFragment {

    private AttendanceFragment owner;
    private EditText placeName;
    private EditText placeAddress;

    public AddPlaceDialogFragment() { }

    public void setOwner(AttendanceFragment owner) {
        this.owner = owner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is embedded in a layout rather than shown as a
        // dialog, so the title is set only in the dialog case.
        if (getDialog() != null) {
            getDialog().setTitle(R.string.Add_Location);
        }
        View view = inflater.inflate(R.layout.dialog_add_place, container, false);
        placeName = (EditText) view.findViewById(R.id.placeName);
        placeAddress = (EditText) view.findViewById(R.id.placeAddress);
        placeName.setHint(R.string.place_name);
        placeAddress.setHint(R.string.place_address);
        Button addButton = (Button) view.findViewById(R.id.addPlaceButton);
        addButton.setText(R.string.Add_Location);
        addButton.setOnClickListener(v -> {
            // Both fields are trimmed, so a name made only of spaces counts as empty.
            String name = placeName.getText().toString().trim();
            // A place needs a name; the address may stay empty.
            if (TextUtils.isEmpty(name)) {
                placeName.setError(getString(R.string.Add_Location));
                return;
            }
            new CreatePlaceTask(name, placeAddress.getText().toString().trim(), owner).execute();
            // Dismissing right away works because the task holds the owner, not this dialog, so
            // the reload still reaches the attendance page.
            dismiss();
        });
        return view;
    }

    static class CreatePlaceTask extends NetworkAsyncTaskTeacher<Place> {
        private final String name;
        private final String address;
        private final AttendanceFragment owner;

        CreatePlaceTask(String name, String address, AttendanceFragment owner) {
            this.name = name;
            this.address = address;
            this.owner = owner;
        }

        @Override
        protected Place doNetworkTask() throws Exception {
            return PostPlaces.createTemporaryPlace(name, address);
        }

        @Override
        protected void onPostExecute(Place place) {
            super.onPostExecute(place);
            // A null place means nothing came back, so nothing reloads. The isAdded check skips
            // the refresh when the attendance page was closed while the request ran.
            if (place != null && owner != null && owner.isAdded()) {
                owner.refreshData();
            }
        }
    }
}
