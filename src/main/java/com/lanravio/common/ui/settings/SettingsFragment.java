/*
 * Builds the settings screen. onCreateView(inflater, ...) inflates the layout and binds the views,
 * then hands the root to onCreateView(View). That overload opens the settings preferences if
 * needed, shows the version name and code, fills the language spinner, wires the notifications
 * switch and attaches the resource list. Kindergarten details arrive later through
 * updateKindergartenInformation, and resource links through the LoadResources task, which fills
 * the adapter only while the fragment is still added. The adapter is a field, so it outlives a
 * recreated view and is reattached by showResources.
 */
package com.lanravio.common.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanravio.common.LanraVioApp;
import com.lanravio.common.R;
import com.lanravio.common.business.SettingsResourcesBusiness;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.pojo.Kindergarten;
import com.lanravio.common.pojo.LinksResources;
import com.lanravio.common.ui.MainActivityFragment;
import com.lanravio.common.ui.resources.ResourceLinksAdapter;
import com.lanravio.common.utils.LocaleHelper;

import java.util.List;
import java.util.Locale;

/**
 * General information: the kindergarten's details, the app language, the notifications switch,
 * the kindergarten's resource links and the logout button. The app decides how a user is
 * cleared, how the app restarts and what a session error does.
 */
public abstract class SettingsFragment extends MainActivityFragment {
    /**
     * Language codes in spinner order; a spinner position is an index into this array.
     */
    private static final String[] LANGUAGES = new String[]{"en", "de", "fr", "es", "it"};

    protected SharedPreferences sharedPreferences;
    protected ImageView ivKindergartenPicture;
    protected TextView tvName;
    protected TextView tvAddress;
    protected TextView tvPhone;
    protected TextView tvManagerEmail;
    protected TextView tvVersionNumber;
    protected Spinner spLanguages;
    protected ProgressBar logoutProgress;
    protected CompoundButton swNotifications;
    protected Button btnLogout;
    protected RecyclerView resources;

    private final ResourceLinksAdapter resourcesAdapter = new ResourceLinksAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        ivKindergartenPicture = root.findViewById(R.id.kindergartenPicture);
        tvName = root.findViewById(R.id.kindergartenName);
        tvAddress = root.findViewById(R.id.kindergartenAddress);
        tvPhone = root.findViewById(R.id.kindergartenPhoneNumber);
        tvManagerEmail = root.findViewById(R.id.managerEmail);
        tvVersionNumber = root.findViewById(R.id.versionNumber);
        spLanguages = root.findViewById(R.id.language);
        logoutProgress = root.findViewById(R.id.logoutProgress);
        swNotifications = root.findViewById(R.id.notifications);
        btnLogout = root.findViewById(R.id.logout);
        // Calling onCreateView(View) directly needs tvVersionNumber, spLanguages and
        // swNotifications already bound, since it uses them; it looks up the resources list
        // itself.
        return onCreateView(root);
    }

    /**
     * Fills the bound views: version, language choice, notifications switch and the resource list.
     */
    public View onCreateView(View root) {
        // Set only when null, so a value assigned beforehand is kept.
        if (sharedPreferences == null) {
            sharedPreferences = LanraVioApp.getApp().getSharedPreferences(LanraVioApp.SETTINGS, Context.MODE_PRIVATE);
        }
        // Shows the version name followed by the code in brackets; without package info the name
        // is empty and the code 0, giving " (0)".
        tvVersionNumber.setText(getVersionName() + " (" + getVersionCode() + ")");

        String[] names = new String[LANGUAGES.length];
        int current = 0;
        String language = LocaleHelper.getLanguage(root.getContext());
        // Each name is written in its own language, and current ends as the index of the language
        // LocaleHelper reports; a language not in the list leaves the spinner on index 0.
        for (int i = 0; i < LANGUAGES.length; i++) {
            Locale locale = new Locale(LANGUAGES[i]);
            names[i] = locale.getDisplayLanguage(locale);
            if (LANGUAGES[i].equals(language)) {
                current = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(root.getContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spLanguages.setAdapter(adapter);
        // The selection is made without animation, and the listener is attached only afterwards.
        spLanguages.setSelection(current, false);
        spLanguages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The initial selection is the current language, which needs no switch.
                if (!LANGUAGES[position].equals(LocaleHelper.getLanguage(parent.getContext()))) {
                    switchToLanguage(LANGUAGES[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The notifications choice lives in the "settings" file, which logout does not clear.
        SharedPreferences settings = root.getContext().getSharedPreferences(LanraVioApp.SETTINGS, Context.MODE_PRIVATE);
        // A missing key reads as on.
        swNotifications.setChecked(settings.getBoolean("notifications", true));
        swNotifications.setOnCheckedChangeListener((button, checked) ->
                settings.edit().putBoolean("notifications", checked).apply());

        resources = root.findViewById(R.id.resources);
        showResources();
        return root;
    }

    private void showResources() {
        // The layout manager and adapter are set once per RecyclerView; a repeated call, such as
        // the one from LoadResources, changes nothing.
        if (resources != null && resources.getAdapter() != resourcesAdapter) {
            resources.setLayoutManager(new LinearLayoutManager(resources.getContext()));
            resources.setAdapter(resourcesAdapter);
        }
    }

    public void switchToLanguage(String language) {
        // Only stores the language through LocaleHelper; no restart follows in this method.
        LocaleHelper.setLanguage(LanraVioApp.getApp(), language);
    }

    protected abstract void clearCurrentUser();

    protected abstract void restartApp(String string);

    protected int getVersionCode() {
        try {
            // versionCode is read from the installed package; 0 is returned when the package is
            // not found.
            return LanraVioApp.getApp().getPackageManager().getPackageInfo(LanraVioApp.getApp().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private String getVersionName() {
        try {
            String name = LanraVioApp.getApp().getPackageManager().getPackageInfo(LanraVioApp.getApp().getPackageName(), 0).versionName;
            // A null versionName becomes an empty string, so the label never shows "null".
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void updateKindergartenInformation(Kindergarten kindergarten) {
        tvName.setText(kindergarten.getName());
        tvAddress.setText(kindergarten.getAddress());
        tvPhone.setText(kindergarten.getTelephoneNumber());
        tvManagerEmail.setText(kindergarten.getManagerEmail());
        // The picture loads only while the fragment is attached to an activity and has a URL;
        // otherwise the previous picture stays, while the text fields are set either way.
        if (getActivity() != null && kindergarten.getProfilePictureUrl() != null) {
            Glide.with(this).load(kindergarten.getProfilePictureUrl()).into(ivKindergartenPicture);
        }
    }

    /**
     * Loads the kindergarten's resource links into the list.
     */
    public class LoadResources extends SettingsResourcesBusiness {

        @Override
        protected void onPostExecute(List<LinksResources> links) {
            super.onPostExecute(links);
            // The finished task removes itself from pendingTasks first, even when it then shows
            // nothing.
            pendingTasks.remove(this);
            // Links are shown only if checkNetworkException finds no problem and the fragment is
            // still added; showResources first makes sure the list has its adapter.
            if (!checkNetworkException(links, exception) && isAdded()) {
                showResources();
                resourcesAdapter.setList(links);
            }
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            // Network errors are passed to deleteSessions together with the exception.
            deleteSessions(e);
        }
    }
}
