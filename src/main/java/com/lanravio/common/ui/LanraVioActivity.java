/*
 * Supplies shared behavior for the app's activities. onCreate applies the stored language as the
 * default locale, builds an EmergencyBusiness whose session deletion logs out on a background
 * thread, and styles the action bar. A connectivity receiver is registered in onResume and
 * unregistered in onPause, so those two calls must stay paired. While it is registered, losing the
 * connection shows the internet-lost dialog, and getting it back dismisses the dialog and
 * refreshes visible Refreshable fragments. Subclasses put AsyncTasks into getPendingTasks so that
 * onDestroy cancels them.
 */
package com.lanravio.common.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanravio.common.LanraVioActivityHolder;
import com.lanravio.common.R;
import com.lanravio.common.business.EmergencyBusiness;
import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.network.session.DeleteSession;
import com.lanravio.common.utils.LocaleHelper;
import com.lanravio.common.utils.NetworkUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Base activity for the app's screens: tracks connectivity while resumed, publishes itself to
 * LanraVioActivityHolder while started, and cancels pending tasks on destroy.
 */
public abstract class LanraVioActivity extends AppCompatActivity {
    /**
     * Log tag used by refreshVisibleFragments.
     */
    private static final String TAG = "LanraVioActivity";

    /**
     * A new receiver is created on each onResume and unregistered in onPause; after onPause the
     * field still points to the unregistered instance until the next resume.
     */
    private BroadcastReceiver networkStateReceiver;
    /**
     * The dialog most recently added by showProgress; hideProgress dismisses only this instance.
     */
    private ProgressDialogFragment mProgressDialog;
    /**
     * Tasks added by subclasses; the HashSet keeps each task once, and stopPendingTasks cancels
     * and empties it.
     */
    private final Set<AsyncTask> pendingTasks = new HashSet<>();
    public RefreshOnLogin refresh;

    /**
     * Assigned in onCreate, so checkEmergency relies on onCreate having run.
     */
    protected EmergencyBusiness emergencyBusiness;

    /**
     * Returns the live set rather than a copy, so tasks added through it are the ones
     * stopPendingTasks cancels.
     */
    protected Set<AsyncTask> getPendingTasks() {
        return pendingTasks;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before the rest of setup so that resources read afterward use the
        // stored language.
        setupLocale();

        // The anonymous subclass runs DeleteSession.logout on a new thread to keep the network
        // call off the caller's thread; a CommonKindieException is only printed.
        this.emergencyBusiness = new EmergencyBusiness(this) {
            @Override
            protected void deleteSessions(LanraVioNetworkException exception) {
                new Thread(() -> {
                    try {
                        DeleteSession.logout();
                    } catch (CommonKindieException e) {
                        e.printStackTrace();
                    }
                }).start();
            }
        };
        ActionBar bar = getSupportActionBar();
        // The action bar background is painted kindieblue, and zero elevation removes its shadow.
        bar.setBackgroundDrawable(ContextCompat.getDrawable(this,
                R.color.kindieblue));
        bar.setElevation(0);
    }

    private void setupLocale() {
        // Builds a Locale from the language code LocaleHelper returns and sets it as the JVM
        // default. A fresh Configuration holding only that locale is then pushed into the base
        // context's resources.
        Locale locale = new Locale(LocaleHelper.getLanguage(this));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the last state at
        // once and the dialog is rechecked on every resume.
        networkStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (NetworkUtils.isOnline(context)) {
                    closeInternetLostDialog();
                    refreshVisibleFragments();
                } else {
                    showInternetLostDialog();
                }
            }
        };

        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStart() {
        super.onStart();
        LanraVioActivityHolder.sLanraVioActivity = this;
    }

    @Override
    protected void onStop() {
        // Cleared before super.onStop only if it still refers to this activity; when switching
        // screens the next activity's onStart may already have set it.
        if (LanraVioActivityHolder.sLanraVioActivity == this) {
            LanraVioActivityHolder.sLanraVioActivity = null;
        }
        super.onStop();
    }

    /**
     * Each fragment which implements Refreshable and is visible will refresh its data.
     * Used when the Internet connection comes back.
     */
    protected void refreshVisibleFragments() {

        // Tags are checked in order; a tag with no fragment, a hidden fragment, or one that is not
        // Refreshable is skipped.
        List<String> fragments = Arrays.asList("journal", "messages", "album", "events", "meals", "attendance", "about", "dailyreport", "daily_report", "settings", "calendar", "settings", "resources");

        for (String uniqueTag : fragments) {

            Fragment fragment = getSupportFragmentManager().findFragmentByTag(uniqueTag);

            if (fragment != null && fragment.isVisible() && fragment instanceof Refreshable) {
                Log.d(TAG, "refreshVisibleFragments: refresh fragment " + uniqueTag);

                ((Refreshable) fragment).refreshData();
            }
        }
    }

    public void showInternetLostDialog() {
        // The tag lookup keeps repeated offline broadcasts from stacking several dialogs.
        if (getSupportFragmentManager().findFragmentByTag(InternetLostDialog.TAG) == null) {
            new InternetLostDialog().show(getSupportFragmentManager(), InternetLostDialog.TAG);
        }
    }

    protected void closeInternetLostDialog() {
        // Whatever is found under InternetLostDialog.TAG is cast to DialogFragment; when none is
        // showing, nothing happens.
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(InternetLostDialog.TAG);
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    public void relaunchActivity() {
        // Gets this app's launch intent. NEW_TASK with CLEAR_TASK wipes the current task so the
        // launcher activity starts fresh, and finish then ends this instance.
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(mStartActivity);

        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registerReceiver call in onResume.
        unregisterReceiver(networkStateReceiver);
    }

    protected void stopPendingTasks() {
        for (AsyncTask task : pendingTasks) {
            // cancel(true) allows running tasks to be interrupted; clearing afterward drops the
            // references.
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    @Override
    public void onDestroy() {
        stopPendingTasks();

        super.onDestroy();
    }

    public void showProgress() {
        // The dialog from an earlier call is dismissed first. Any fragment still under the
        // class-simple-name tag is removed in the same transaction that adds the new one, so one
        // progress dialog stays attached.
        hideProgress();
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialogFragment();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment prev = fragmentManager.findFragmentByTag(ProgressDialogFragment.class.getSimpleName());

        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (prev != null) {
            ft.remove(prev);
        }

        mProgressDialog = new ProgressDialogFragment();
        ft.add(mProgressDialog, ProgressDialogFragment.class.getSimpleName());
        // Allowing state loss lets this commit run after onSaveInstanceState without throwing,
        // though the dialog may not survive a restore.
        ft.commitAllowingStateLoss();
    }

    public void hideProgress() {
        if (mProgressDialog != null) {
            // mProgressDialog is not cleared, so a later hideProgress dismisses the same instance
            // again.
            mProgressDialog.dismissAllowingStateLoss();
        }
    }

    public void checkEmergency(Context context) {
        this.emergencyBusiness.checkEmergency(context);
    }

    /**
     * Tells whether a network result is missing.
     *
     * @param result The deserialized object that should be checked for nullity.
     * @return true when the result is null
     */
    public boolean checkNetworkException(Object result, LanraVioNetworkException exception) {
        return result == null;
    }

    /**
     * Subclasses supply their own session deletion, separate from the emergencyBusiness override
     * that logs out.
     */
    public abstract void deleteSessions(LanraVioNetworkException exception);
}
