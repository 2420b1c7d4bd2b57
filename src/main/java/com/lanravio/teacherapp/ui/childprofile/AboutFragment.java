/*
 * Shows a child's profile and their carers as labelled rows in two vertical tables. Creating the
 * view reads the child id from the arguments, drops any held data, and asks the hosting
 * ChildProfileActivity to load the profile and the carers. Results arrive through setChild and
 * setCarers, which store them and draw the rows. Each display method returns early until both its
 * data and its table exist. Rows whose text value is null or empty are skipped.
 */
package com.lanravio.teacherapp.ui.childprofile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.lanravio.common.pojo.ChildCarer;
import com.lanravio.common.pojo.ChildProfile;
import com.lanravio.common.pojo.event.ProfilePicture;
import com.lanravio.common.ui.image.ImageViewerActivity;
import com.lanravio.teacherapp.R;

import java.util.List;

public class AboutFragment extends Fragment {

    /**
     * This is the argument key for the child id; a missing value reads as 0, and 0 skips the load
     * requests.
     */
    private static final String EXTRA_CHILD_ID = "extra_child_id";
    /**
     * Appended to every label, so "City" becomes "City: ".
     */
    private static final String SEPARATOR = ": ";

    private ChildProfile childProfile;
    private List<ChildCarer> carers;
    private long childId;
    private View view;
    private LinearLayout profiletable;
    private LinearLayout carerstable;

    public static AboutFragment newInstance(Long childId) {
        Bundle b = new Bundle();
        b.putLong(EXTRA_CHILD_ID, childId);
        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_about, null);
        profiletable = (LinearLayout) view.findViewById(R.id.profiletable);
        carerstable = (LinearLayout) view.findViewById(R.id.carerstable);

        childId = getArguments().getLong(EXTRA_CHILD_ID, 0);
        if (childId != 0) {
            // Old data is dropped so the display calls below draw nothing; the tables fill when
            // the activity passes results to setChild and setCarers. The host must be a
            // ChildProfileActivity, or the cast throws.
            childProfile = null;
            carers = null;
            ((ChildProfileActivity) getActivity()).childProfileTask(childId);
            ((ChildProfileActivity) getActivity()).childCarerTask(childId);
        }

        displayChildProfile();
        displayCarers();
        return view;
    }

    /**
     * Uses row type 1 for plain text; phone numbers pass 2, boolean rows use 3 and pictures use 4.
     */
    private void addRowToTable(String name, String value, LinearLayout table) {
        addRowToTable(name, value, table, 1);
    }

    private void addRowToTable(String name, String value, LinearLayout table, int type) {
        // A null or empty value adds no row, so a label never appears alone. The spacer " " has
        // length 1, so it is still added.
        if (value == null || value.length() <= 0) {
            return; // Don't apply empty rows to the table
        }

        ChildProfileTableRow row = new ChildProfileTableRow(getActivity(), type);
        row.setValues(name, value);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        table.addView(row, params);
    }

    private void addRowToTable(final ProfilePicture profilePicture, LinearLayout table) {
        if (profilePicture == null) {
            return; // Don't apply empty rows to the table
        }

        // A type 4 row shows the carer's picture, and tapping it opens the image viewer with the
        // picture's URL.
        ChildProfileTableRow row = new ChildProfileTableRow(getActivity(), 4);

        //Open the picture with a click
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageViewerActivity.start(getContext(), profilePicture.getUrl());
            }
        });

        row.setImageValue(profilePicture);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        table.addView(row, params);
    }

    /**
     * Boolean rows are added for both true and false, unlike text rows.
     */
    private void addRowToTable(String name, boolean value, LinearLayout table) {

        ChildProfileTableRow row = new ChildProfileTableRow(getActivity(), 3);
        row.setValues(name, value);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        table.addView(row, params);
    }

    private void displayChildProfile() {

        // Either may be null: the profile has not arrived yet, or setChild ran before onCreateView
        // built the table.
        if (childProfile == null || profiletable==null) {
            return;
        }

        // The birth date is checked first because toString is called on it; it is formatted as
        // two-digit day and month with a four-digit year.
        if(childProfile.getDateOfBirth() != null){
            addRowToTable(getString(R.string.Date_of_Birth) + SEPARATOR, childProfile.getDateOfBirth().toString("dd/MM/yyyy"),profiletable);
        }
        addRowToTable(getString(R.string.id_number) + SEPARATOR, transformNull(childProfile.getSocialSecurityNumber()),profiletable);
        addRowToTable(getString(R.string.Native_Language) + SEPARATOR, transformNull(childProfile.getNativeLanguage()),profiletable);
        addRowToTable(getString(R.string.Street_Address) + SEPARATOR, transformNull(childProfile.getStreetAddress()),profiletable);
        addRowToTable(getString(R.string.ZipCode) + SEPARATOR, transformNull(childProfile.getZipCode()),profiletable);
        addRowToTable(getString(R.string.City) + SEPARATOR, transformNull(childProfile.getCity()), profiletable);
        addRowToTable(getString(R.string.Allergies) + SEPARATOR, transformNull(childProfile.getAllergies()), profiletable);
        addRowToTable(getString(R.string.Diet) + SEPARATOR, transformNull(childProfile.getDiet()), profiletable);
    }

    /**
     * Returns "" for null, empty or the literal text "null", so addRowToTable then skips the row;
     * for example "null" becomes "" and produces no row.
     */
    private String transformNull(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        if ("null".equals(s)) {
            return "";
        }
        return s;
    }

    private void displayCarers() {

        if (carers == null || carerstable==null) {
            return;
        }

        // Each carer adds a picture row, text and phone rows, a pickup-permission row, and a
        // closing spacer row.
        for (ChildCarer carer : carers) {
            addRowToTable(carer.getCarerProfilePicture(), carerstable);
            addRowToTable(getString(R.string.Guardian) + SEPARATOR, carer.getName(), carerstable);
            addRowToTable(getString(R.string.Home_Phone) + SEPARATOR, carer.getHomePhoneNumber(), carerstable, 2);
            addRowToTable(getString(R.string.Work_Phone) + SEPARATOR, carer.getWorkPhoneNumber(), carerstable, 2);
            addRowToTable(getString(R.string.Mobile_Phone) + SEPARATOR, carer.getMobilePhoneNumber(), carerstable, 2);
            addRowToTable(getString(R.string.Email) + SEPARATOR, carer.getEmail(), carerstable);
            addRowToTable(getString(R.string.Native_Language) + SEPARATOR, carer.getNativeLanguage(), carerstable);
            addRowToTable(getString(R.string.Occupation) + SEPARATOR, carer.getOccupation(), carerstable);
            addRowToTable(getString(R.string.Place_Of_Work) + SEPARATOR, carer.getPlaceOfWork(), carerstable);
            addRowToTable(getString(R.string.Allowed_To_Collect) + SEPARATOR, carer.isPickupPermission(), carerstable);
            // Photo consent comes from the child profile, so the row is left out until it has
            // arrived.
            if (childProfile != null) {
                addRowToTable(getString(R.string.Photo_consent) + SEPARATOR, childProfile.isPhotoConsent(), carerstable);
            }
            // This blank row separates one carer's block from the next.
            addRowToTable(" ", " ", carerstable);
        }
    }

    /**
     * Stores the profile and draws it at once if the table exists; rows are appended to the table,
     * so each call adds a full set.
     */
    public void setChild(ChildProfile childProfile) {
        this.childProfile = childProfile;
        displayChildProfile();
    }

    /**
     * Stores the carers and draws them if the table exists; photo consent rows appear only if the
     * profile was already set at this moment.
     */
    public void setCarers(List<ChildCarer> carers) {
        this.carers = carers;
        displayCarers();
    }
}
