/*
 * Runs the teacher app's main screen: a navigation drawer whose top list has eight entries and
 * whose bottom list has three, each opening a fragment, an activity or a dialog by menu position.
 * On resume with an authorization token, it either shows a mandatory teacher-selection dialog when
 * a PIN is required, or chains SessionTask into TeacherTask, which fills the drawer header and
 * then calls initKindergarten and refreshMenuStates. GetBadgeCountTask writes the unread-message
 * count into the Messages counter and the launcher badge, then rebuilds the menu adapters from the
 * shared arrays. Between onStart and onStop the activity observes TeacherBusiness, so a change of
 * current teacher updates the header and refreshes the fragment on top of the back stack. The
 * dialog field, peopleDialogVisible, pendingTasks and the logged-in preference flag are shared
 * across these paths and guard against duplicate dialogs and tasks.
 */
package com.lanravio.teacherapp.ui;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanravio.common.LanraVioApp;
import com.lanravio.common.business.SessionBusiness;
import com.lanravio.common.components.ButtonCustom;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.badge.GetBadgeCounts;
import com.lanravio.common.pojo.Session;
import com.lanravio.common.pojo.Teacher;
import com.lanravio.common.pojo.badge.BadgeCount;
import com.lanravio.common.pojo.push.PushItem;
import com.lanravio.common.ui.MainActivityFragment;
import com.lanravio.common.ui.MenuAdapter;
import com.lanravio.common.utils.ArrayUtils;
import com.lanravio.common.utils.GlideUtils;
import com.lanravio.common.utils.PictureUtils;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.TeacherApp;
import com.lanravio.teacherapp.business.DailyReportBusiness;
import com.lanravio.teacherapp.business.EmergencyTeacher;
import com.lanravio.teacherapp.business.LogoutSession;
import com.lanravio.teacherapp.business.TeacherBusiness;
import com.lanravio.teacherapp.network.NetworkAsyncTaskTeacher;
import com.lanravio.teacherapp.ui.album.AlbumMainTeacherFragment;
import com.lanravio.teacherapp.ui.attendance.AttendanceFragment;
import com.lanravio.teacherapp.ui.calendar.MonthCalendarFragment;
import com.lanravio.teacherapp.ui.dailyreport.DailyReportFragment;
import com.lanravio.teacherapp.ui.events.EventsFragment;
import com.lanravio.teacherapp.ui.meals.MealsFragment;
import com.lanravio.teacherapp.ui.messages.ConversationsFragment;
import com.lanravio.teacherapp.ui.newjournalpost.NewJournalPostActivity;
import com.lanravio.teacherapp.ui.newpicture.NewPictureActivity;
import com.lanravio.teacherapp.ui.settings.SettingsFragment;
import com.lanravio.teacherapp.ui.support.OnChooseSupportDialogListener;
import com.lanravio.teacherapp.ui.support.SupportDialogFragment;
import com.lanravio.teacherapp.ui.teacherselection.TeacherSelectionDialogFragment;

import java.util.Arrays;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Observer receives TeacherBusiness notifications for update, and OnChooseSupportDialogListener
 * receives the support dialog's onFacebookClick and onEmailClick callbacks.
 */
public class MainActivity extends com.lanravio.common.ui.MainActivity implements Observer,
        OnChooseSupportDialogListener {

    /**
     * The selection dialog is looked up by this tag in onResume and refreshData, so a second copy
     * is not shown while one is already attached.
     */
    private static final String TEACHER_SELECTION_DIALOG_TAG = "TeacherSelectionDialog";
    private ImageView teacherPicture;
    private TextView teacherName;
    private TeacherSelectionDialogFragment dialog;
    private FrameLayout contentFrame;
    /**
     * Top menu labels, where index equals the MENU_POSITION_* constant, 0 to 7; menuIconIds,
     * menuSelectedIconIds, menuBoolean and topMenuCounterIds are parallel arrays and must keep the
     * same length and order.
     */
    private static final Integer[] menuStringIds = new Integer[]{
            R.string.Attendance,
            R.string.Messages,
            R.string.Daily_Report,
            R.string.New_journal_post,
            R.string.Events,
            R.string.Calendar,
            R.string.Meals,
            R.string.Album,
    };
    /**
     * Bottom menu labels; when the menus are merged they follow the eight top items at indices 8
     * to 10, which are the MENU_POSITION_NEW_PICTURE, SETTINGS and SUPPORT values openPage
     * switches on.
     */
    private static final Integer[] bottomMenuStringIds = new Integer[]{
            R.string.New_picture,
            R.string.General_info,
            R.string.Support
    };
    /**
     * Unselected icon for each top entry, in the same order as menuStringIds.
     */
    private static final Integer[] menuIconIds = new Integer[]{
            R.raw.user_wbg,
            R.raw.comments_wbg,
            R.raw.morph_bar_chart_wbg,
            R.raw.pen_wbg,
            R.raw.morph_star_wbg,
            R.raw.calendar_wbg,
            R.raw.apple_wbg,
            R.raw.image_wbg
    };
    /**
     * Selected-state icon for each top entry, in the same order as menuStringIds.
     */
    private static final Integer[] menuSelectedIconIds = new Integer[]{
            R.raw.user_bbg,
            R.raw.comments_bbg,
            R.raw.morph_bar_chart_bbg,
            R.raw.pen_bbg,
            R.raw.morph_star_bbg,
            R.raw.calendar_bbg,
            R.raw.apple_bbg,
            R.raw.image_bbg
    };
    /**
     * Icons for the three bottom entries; the middle entry uses the same raw resource here and in
     * the selected array.
     */
    private static final Integer[] bottomMenuIconIds = new Integer[]{
            R.raw.camera_wbg,
            R.raw.general_info,
            R.raw.help_wbg
    };
    private static final Integer[] bottomMenuSelectedIconIds = new Integer[]{
            R.raw.camera_bbg,
            R.raw.general_info,
            R.raw.help_bbg
    };
    /**
     * Counters for the bottom entries; they start at zero and nothing in this class writes them.
     */
    private static final Integer[] bottomMenuCounterIds = new Integer[]{
            0,
            0,
            0
    };
    /**
     * Enabled flag per top entry, read when the adapters are built; Attendance is fixed to true,
     * and the Album slot follows CAMERA_STATE. The array is an instance field because
     * refreshMenuStates overwrites its elements in place.
     */
    private final Boolean[] menuBoolean = new Boolean[]{
            true,
            MenuItemsStates.MESSAGES_STATE.getState(),
            MenuItemsStates.DAILY_REPORT_STATE.getState(),
            MenuItemsStates.JOURNAL_STATE.getState(),
            MenuItemsStates.EVENTS_STATE.getState(),
            MenuItemsStates.CALENDAR_STATE.getState(),
            MenuItemsStates.MEALS_STATE.getState(),
            MenuItemsStates.CAMERA_STATE.getState()
    };
    /**
     * Enabled flags for the bottom entries: New picture follows CAMERA_STATE, and the other two
     * are fixed to true.
     */
    private final Boolean[] bottomMenuBoolean = new Boolean[]{
            MenuItemsStates.CAMERA_STATE.getState(),
            true,
            true
    };
    /**
     * Placeholder held in fragmentTags at positions 3 and 8, which start activities and never
     * create a fragment that would need a tag.
     */
    private static final String NO_FRAGMENT_TAG = "not a fragment";

    private static final int OFFSET_BOTTOM_MENU_INDEX = menuStringIds.length;
    /**
     * Screen height in dp above which the top and bottom lists stay separate; at or below it the
     * bottom items are appended to the top list. Example: 1920 px at density 3 gives 640 dp, so
     * the lists are merged.
     */
    private static final int MENU_MERGE_THRESHOLD = 700;

    /**
     * Switching teacher cancels running tasks and clears the logged-in flag, so refreshData and
     * onReceive treat the app as logged out until the flag is set again; then it shows an optional
     * (non-mandatory) selection dialog.
     */
    private final View.OnClickListener onSwitchTeacherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopPendingTasks();
            sharedPreferences.edit().putBoolean("isLogined_com.lanravio.teacherapp", false).apply();
            peopleDialogVisible = true;
            dialog = new TeacherSelectionDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("teacherSelectionMandatory", false);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), TEACHER_SELECTION_DIALOG_TAG);

            // Resets the content to Attendance with a back-stack entry while the dialog is open.
            openPage(MENU_POSITION_ATTENDANCE, true);
        }
    };

    // Menu constants
    private static final int MENU_POSITION_ATTENDANCE = 0;
    private static final int MENU_POSITION_MESSAGES = 1;
    private static final int MENU_POSITION_DAILY_REPORT = 2;
    private static final int MENU_POSITION_NEW_JOURNAL_POST = 3;
    private static final int MENU_POSITION_EVENTS = 4;
    private static final int MENU_POSITION_CALENDAR = 5;
    private static final int MENU_POSITION_MEALS = 6;
    private static final int MENU_POSITION_ALBUM = 7;
    /**
     * Positions 8 to 10 are the bottom entries; openPage uses position < 8 to tell top entries
     * apart from them.
     */
    private static final int MENU_POSITION_NEW_PICTURE = 8;
    private static final int MENU_POSITION_SETTINGS = 9;
    private static final int MENU_POSITION_SUPPORT = 10;

    // Fragment tags constants
    private static final String ATTENDANCE_TAG = "attendance";
    /**
     * Fragment tags also serve as back-stack entry names, which updateTeacher relies on to find
     * the visible fragment.
     */
    private static final String MESSAGES_TAG = "messages";
    private static final String DAILY_TAG = "daily_report";
    //journal tag would be here, but there is no tag for journal as it's on another activity
    private static final String EVENTS_TAG = "events";
    private static final String CALENDAR_TAG = "calendar";
    private static final String MEALS_TAG = "meals";
    private static final String ALBUM_TAG = "album";
    private static final String SETTINGS_TAG = "settings";

    /**
     * fragmentTags is indexed by menu position and has ten entries, for positions 0 to 9; openPage
     * reads it only after a fragment was created, which Support (position 10) never does.
     */
    public MainActivity() {
        fragmentTags = Arrays.asList(
                ATTENDANCE_TAG,
                MESSAGES_TAG,
                DAILY_TAG,
                NO_FRAGMENT_TAG,
                EVENTS_TAG,
                CALENDAR_TAG,
                MEALS_TAG,
                ALBUM_TAG,
                NO_FRAGMENT_TAG,
                SETTINGS_TAG
        );
    }

    /**
     * This loads the signed-in teacher from the session's self link. It then fills the drawer
     * header with the current teacher (the one picked in the selection dialog, else the session's
     * own) and starts loading the kindergarten and menu states.
     */
    public class TeacherTask extends TeacherBusiness.LoadCurrentTeacherDetails {

        public TeacherTask(String teacherUrl) {
            super(teacherUrl);
        }

        @Override
        protected Teacher doNetworkTask() throws Exception {
            return super.doNetworkTask();
        }

        @Override
        protected void onPostExecute(Teacher teacher) {
            // The header and follow-up loads run only when checkNetworkException returns false for
            // this result and exception.
            super.onPostExecute(teacher);
            if (teacher != null) {
                if (!checkNetworkException(teacher, exception)) {
                    // A teacher picked in the selection dialog stays current; the session's own
                    // teacher is stored only when none is, before initKindergarten and
                    // refreshMenuStates run, so those steps see the current teacher.
                    if (TeacherBusiness.getInstance().getCurrentTeacher() == null) {
                        TeacherBusiness.getInstance().setCurrentTeacher(teacher);
                    }
                    // Reread after the conditional store, so the header shows the selected
                    // teacher, not the session's own, when the two differ.
                    teacher = TeacherBusiness.getInstance().getCurrentTeacher();

                    teacherName.setText(teacher.getName());
                    Glide.with(MainActivity.this)
                            .load(teacher.getProfilePictureUrl())
                            .bitmapTransform(GlideUtils.roundTransformation)
                            .into(teacherPicture);

                    initKindergarten();
                    refreshMenuStates();
                }
                pendingTasks.remove(this);
            }
        }
    }

    /**
     * Fetches the teacher's badge counts on the thread pool; initMenu runs even on a null result,
     * so the menu is rebuilt with whatever counts it already holds.
     */
    private class GetBadgeCountTask extends NetworkAsyncTaskTeacher<BadgeCount> {

        @Override
        protected BadgeCount doNetworkTask() throws Exception {
            return GetBadgeCounts.getBadgeTeacher();
        }

        @Override
        protected void onPostExecute(BadgeCount badgeCount) {
            super.onPostExecute(badgeCount);
            if (badgeCount != null) {
                // Slot 1 is MENU_POSITION_MESSAGES; the same unread count is also pushed to the
                // launcher icon badge.
                topMenuCounterIds[1] = badgeCount.getUnreadMessages();
                int messagesCount = badgeCount.getUnreadMessages();
                ShortcutBadger.applyCount(TeacherApp.getApp(), messagesCount);
            }
            initMenu();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("myTag", "MainActivity on\u0421reate 4194304 == " +getIntent().getFlags());
        super.onCreate(savedInstanceState);
        // Turns on crash report collection; getInstance sets up analytics for this context, and
        // its return value is not kept.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_main);
        // sharedPreferences is read by onResume, onReceive, refreshData and the switch listener,
        // so it must be set here, before any of them can run.
        sharedPreferences = TeacherApp.getApp().getTeacherSharedPreferences();

        emergencyBusiness = EmergencyTeacher.getInstance(this);
        // Eight zeros, one counter per top entry; the array must exist before any initMenu call
        // merges or displays it.
        topMenuCounterIds = new Integer[]{0, 0, 0, 0, 0, 0, 0, 0};

        teacherName = (TextView) findViewById(R.id.teacherName);
        teacherPicture = (ImageView) findViewById(R.id.teacherPicture);
        ImageView switchButton = (ImageView) findViewById(R.id.switchTeacherButton);
        switchButton.setOnClickListener(onSwitchTeacherClickListener);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menu = (ListView) findViewById(R.id.menuList);
        bottomMenu = (ListView) findViewById(R.id.bottomMenu);
        navigationMenu = (RelativeLayout) findViewById(R.id.left_drawer);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        onCreateInitMenu();
        // The return value is discarded; the call only makes sure the singleton exists before any
        // fragment uses it.
        DailyReportBusiness.getInstance();

        // A non-empty change_lang extra opens Settings at once instead of the default page.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("change_lang"))) {
            openPage(MENU_POSITION_SETTINGS, true);
            setJustCreated(false);
        }

        // The default is written only when the key is absent, so a user's stored false is kept.
        if(!getSharedPreferences("settings", MODE_PRIVATE).contains("notifications"))
            getSharedPreferences("settings", MODE_PRIVATE).edit().putBoolean("notifications", true).apply();
    }

    /**
     * A null push item is routed to notificationClick; a real item goes to the background-click
     * handler with its payload.
     */
    @Override
    public void onPushTap(PushItem pushItem) {
        if(pushItem == null) {
            notificationClick();
        } else {
            notificationBackgroundClick(pushItem);
        }
    }

    public FrameLayout getContentFrame() {
        return this.contentFrame;
    }

    /**
     * Deregistering here means update never touches views while the activity is stopped, and the
     * singleton drops its reference to this activity.
     */
    @Override
    public void onStop() {
        super.onStop();
        TeacherBusiness.getInstance().deleteObserver(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        TeacherBusiness.getInstance().addObserver(this);

    }

    /**
     * All work requires an authorization token. When a PIN is required, the mandatory dialog is
     * shown only if none is attached, the flag is clear and the field is null; otherwise, with a
     * current teacher, the session chain reloads the teacher. super.onResume runs last, after
     * these checks.
     */
    @Override
    protected void onResume() {

        if (Webservice.isAuthorizationTokenInitialized()) {
            if (sharedPreferences.getBoolean("isLogined_com.lanravio.teacherapp", false)) {
                checkEmergency(this);
            }
            if (TeacherBusiness.getInstance().isRequirePinCode()) {
                if (getSupportFragmentManager().findFragmentByTag(TEACHER_SELECTION_DIALOG_TAG) == null && !peopleDialogVisible && dialog == null) {
                    peopleDialogVisible = true;
                    dialog = new TeacherSelectionDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("teacherSelectionMandatory", true);
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), TEACHER_SELECTION_DIALOG_TAG);
                }
            } else if (TeacherBusiness.getInstance().getCurrentTeacher() != null) {
                // Tasks are tracked in pendingTasks so stopPendingTasks can cancel them when the
                // teacher is switched.
                SessionTask task = new SessionTask();
                pendingTasks.add(task);
                task.execute();
            }
        }

        super.onResume();
    }

    /**
     * Loads the session; on success it starts TeacherTask with the session's self link, and it
     * always removes itself from pendingTasks. Network errors go to deleteSessions, which logs
     * out.
     */
    private class SessionTask extends SessionBusiness.GetSessionTask {

        @Override
        protected void onPostExecute(Session session) {
            super.onPostExecute(session);
            if (!checkNetworkException(session, exception)) {
                if (session != null) {
                    TeacherTask task = new TeacherTask(session.getSelfLink());
                    pendingTasks.add(task);
                    task.execute();
                }
            }
            pendingTasks.remove(this);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }

    }

    /**
     * The toast uses the application context, so it stays visible after logout tears down this
     * activity.
     */
    @Override
    public void deleteSessions(LanraVioNetworkException e) {
        Toast.makeText(LanraVioApp.getApp(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        LogoutSession logout = new LogoutSession(TeacherApp.getApp());
        logout.logout();
    }

    /**
     * The kindergarten load is tracked in pendingTasks like the other tasks, so switching teacher
     * can cancel it.
     */
    protected void initKindergarten() {
        Log.d(TAG, "initKindergarten");
        KindergartenTask task = new KindergartenTask();
        task.execute();
        pendingTasks.add(task);
    }

    /**
     * Converts the screen height to dp; on tall screens the list holds only the eight top entries,
     * otherwise eleven merged entries with the bottom counters and flags appended. It returns 8 in
     * both cases.
     */
    @Override
    public int initMenu() {
        Point outMetrics = PictureUtils.getScreenDimensions(this);
        float pixelsHeight= outMetrics.y;
        float dpHeight = PictureUtils.convertPixelsToDp(pixelsHeight, this);

        if(dpHeight > MENU_MERGE_THRESHOLD) {
            menu.setAdapter(new MenuAdapter(this, R.layout.item_menu, menuStringIds, menuIconIds, menuSelectedIconIds, topMenuCounterIds, menuBoolean));
        } else {
            Integer[] mergeMenuStringIds = ArrayUtils.mergeArrays(menuStringIds, bottomMenuStringIds);
            Integer[] mergeMenuIconIds = ArrayUtils.mergeArrays(menuIconIds, bottomMenuIconIds);
            Integer[] mergeMenuSelectedIconIds = ArrayUtils.mergeArrays(menuSelectedIconIds, bottomMenuSelectedIconIds);
            // The merged counters are copied from the current topMenuCounterIds, so new badge
            // counts appear only after initMenu runs again, as GetBadgeCountTask does.
            Integer[] mergeMenuCounterIds = ArrayUtils.mergeArrays(topMenuCounterIds, bottomMenuCounterIds);
            Boolean[] mergeBoolean = ArrayUtils.mergeArrays(menuBoolean, bottomMenuBoolean);
            menu.setAdapter(new MenuAdapter(this, R.layout.item_menu, mergeMenuStringIds, mergeMenuIconIds, mergeMenuSelectedIconIds, mergeMenuCounterIds, mergeBoolean));
        }
        menu.setOnItemClickListener(onMenuClickListener);
        return menuStringIds.length;
    }

    /**
     * The bottom list gets an adapter only on tall screens; on short screens its items already
     * appear at the end of the merged top list.
     */
    @Override
    protected void initBottomMenu() {
        Point outMetrics = PictureUtils.getScreenDimensions(this);
        float pixelsHeight= outMetrics.y;
        float dpHeight = PictureUtils.convertPixelsToDp(pixelsHeight, this);

        if(dpHeight > MENU_MERGE_THRESHOLD) {
            bottomMenu.setAdapter(new MenuAdapter(this, R.layout.item_menu, bottomMenuStringIds, bottomMenuIconIds, bottomMenuSelectedIconIds, bottomMenuCounterIds, bottomMenuBoolean));
            bottomMenu.setOnItemClickListener(onBottomMenuClickListener);
        }
    }

    @Override
    protected void onReceive(Intent intent) {
        super.onReceive(intent);

        switch (intent.getAction()) {
            // The flag is removed before logging out, so later unauthorized broadcasts do not
            // trigger a second logout.
            case "unauthorized_action_teacher":
                if (sharedPreferences.getBoolean("isLogined_com.lanravio.teacherapp", false)) {
                    sharedPreferences.edit().remove("isLogined_com.lanravio.teacherapp").apply();
                    LogoutSession logout = new LogoutSession(this);
                    logout.logout();
                }
                break;
            case "emergency_action":
                if (sharedPreferences.getBoolean("isLogined_com.lanravio.teacherapp", false)) {
                    checkEmergency(this);
                }
                break;
            // On login, with a token present, checks for emergencies, runs the refresh helper's
            // login refresh and refreshes the visible fragments.
            case "isLogined_com.lanravio.teacherapp":
                if (Webservice.isAuthorizationTokenInitialized()) {
                    checkEmergency(this);
                    refresh.refreshOnLogin();
                    refreshVisibleFragments();
                }
                break;
        }
    }

    /**
     * Only the Messages position is handled here, opening the conversation by id; any other id
     * leaves fragment null and does nothing.
     */
    @Override
    protected void openPageFromPush(int id, boolean addToBackStack, int conversationId) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        MainActivityFragment fragment = null;

        switch (id) {
            case MENU_POSITION_MESSAGES:
                fragment = ConversationsFragment.getInstance(conversationId);
                break;
        }

        if(fragment != null) {
            if (addToBackStack) {
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment, fragmentTags.get(id))
                        .addToBackStack(fragmentTags.get(id))
                        .commit();
            } else {
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment, fragmentTags.get(id))
                        .commit();
            }
        }

    }

    @Override
    protected void openPage(int position, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        //null means open activity
        MainActivityFragment fragment = null;

        // Journal post and New picture start activities, and Support shows a dialog; these leave
        // fragment null, so no transaction is made for them.
        switch (position) {
            case MENU_POSITION_ATTENDANCE:
                fragment = new AttendanceFragment();
                break;
            case MENU_POSITION_MESSAGES:
                fragment = new ConversationsFragment();
                break;
            case MENU_POSITION_DAILY_REPORT:
                fragment = new DailyReportFragment();
                break;
            case MENU_POSITION_NEW_JOURNAL_POST:
                startActivity(new Intent(this, NewJournalPostActivity.class));
                break;
            case MENU_POSITION_EVENTS:
                fragment = new EventsFragment();
                break;
            case MENU_POSITION_CALENDAR:
                fragment = new MonthCalendarFragment();
                break;
            case MENU_POSITION_MEALS:
                fragment = new MealsFragment();
                break;
            case MENU_POSITION_ALBUM:
                fragment = new AlbumMainTeacherFragment();
                break;
            case MENU_POSITION_NEW_PICTURE:
                startActivity(new Intent(this, NewPictureActivity.class));
                break;
            case MENU_POSITION_SETTINGS:
                fragment = new SettingsFragment();
                break;
            case MENU_POSITION_SUPPORT:
                SupportDialogFragment supportDialog = new SupportDialogFragment();
                supportDialog.show(getSupportFragmentManager(), "Support dialog");
        }

        if(fragment != null) {
            if (addToBackStack) {
                // The tag is used both for the fragment and for the back-stack entry name, so
                // updateTeacher can map the top entry back to its fragment.
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment, fragmentTags.get(position))
                        .addToBackStack(fragmentTags.get(position))
                        .commit();
            } else {
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment, fragmentTags.get(position))
                        .commit();
            }
        }

        // Only top positions 0 to 7 are checked in the top list, and the bottom list's selection
        // is cleared; positions 8 to 10 change neither list.
        if (position < 8) {
            bottomMenu.clearChoices();
            menu.setItemChecked(position, true);
        }
    }

    @Override
    public void update(Observable observable, Object object) {
        // Reacts only when TeacherBusiness notifies with a Teacher argument; other notifications
        // are ignored.
        if (observable instanceof TeacherBusiness && object instanceof Teacher) {
            updateTeacher();
        }
    }

    public void updateTeacher() {
        Teacher teacher = TeacherBusiness.getInstance().getCurrentTeacher();
        if (teacher != null) {
            if(findViewById(R.id.titleBtn) != null) {
                ((ButtonCustom) (findViewById(R.id.titleBtn))).setText(teacher.getName());
            }
            teacherName.setText(teacher.getName());
            // Glide refuses to start a load for a destroyed activity, so the picture is skipped
            // once the activity is finishing or destroyed.
            if (!isFinishing() && !isDestroyed()) {
                Glide.with(this)
                        .load(teacher.getProfilePictureUrl())
                        .bitmapTransform(GlideUtils.roundTransformation)
                        .into(teacherPicture);
            }
            mDrawerLayout.closeDrawer(navigationMenu);

            // At least one back-stack entry exists; its name is the fragment tag given in openPage
            // or openPageFromPush, and that fragment reloads its data for the new teacher.
            if (getSupportFragmentManager().getBackStackEntryCount()-1 >= 0) {
                String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
                    ((MainActivityFragment) Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag(tag))).refreshData();
                }
            }
        }
    }

    /**
     * Clearing dialog lets onResume and refreshData show a new selection dialog later; the header
     * is updated now, and the session chain reloads the teacher in the background.
     */
    @Override
    public void onPersonSelected() {
        super.onPersonSelected();
        dialog = null;
        if (TeacherBusiness.getInstance().getCurrentTeacher() != null) {
            SessionTask task = new SessionTask();
            pendingTasks.add(task);
            task.execute();
            updateTeacher();
        }
    }

    @Override
    public void refreshOnLogin() {
        // Badge counts are fetched regardless of the logged-in flag, which refreshData checks
        // next.
        GetBadgeCountTask badge = new GetBadgeCountTask();
        badge.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        refreshData();
    }

    /**
     * When logged in, it refreshes badges and, if a PIN is required and no selection dialog is
     * attached, reloads the session chain. When logged out, it shows the mandatory selection
     * dialog unless one is already showing.
     */
    @Override
    public void refreshData() {
        if (sharedPreferences.getBoolean("isLogined_com.lanravio.teacherapp", false)) {
            GetBadgeCountTask badge = new GetBadgeCountTask();
            badge.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            if (Webservice.isAuthorizationTokenInitialized() && TeacherBusiness.getInstance().isRequirePinCode()) {
                if (getSupportFragmentManager().findFragmentByTag(TEACHER_SELECTION_DIALOG_TAG) == null) {
                    SessionTask task = new SessionTask();
                    pendingTasks.add(task);
                    task.execute();
                }
            }
        } else {
            if (!peopleDialogVisible && dialog == null) {
                dialog = new TeacherSelectionDialogFragment();
                peopleDialogVisible = true;
                Bundle bundle = new Bundle();
                bundle.putBoolean("teacherSelectionMandatory", true);
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), TEACHER_SELECTION_DIALOG_TAG);
            }
        }
    }

    @Override
    public void onFacebookClick() {
        String facebookUrl = getString(R.string.support_url);
        try {
            Intent facebookAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + facebookUrl));
            startActivity(facebookAppIntent);
        } catch (Exception ignored) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
        }
    }

    @Override
    public void onEmailClick() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + getString(R.string.email_url)));
        // resolveActivity returns null when no installed app handles mailto, so the toast is shown
        // instead of calling startActivity with no handler.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.no_email_app, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void refreshBadges() {
        // Refreshes only the badge counts and the menu rebuilt after them, without the session or
        // dialog checks in refreshData.
        new GetBadgeCountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Rereads each flag into the shared arrays and then rebuilds both menus so the adapters show
     * the new states. Attendance stays enabled, and Album and New picture both follow
     * CAMERA_STATE.
     */
    @Override
    public void refreshMenuStates() {
        Log.d(this.getClass().getName(), "refreshMenuState");
        menuBoolean[MENU_POSITION_MESSAGES] = MenuItemsStates.MESSAGES_STATE.getState();
        menuBoolean[MENU_POSITION_EVENTS] = MenuItemsStates.EVENTS_STATE.getState();
        menuBoolean[MENU_POSITION_MEALS] = MenuItemsStates.MEALS_STATE.getState();
        menuBoolean[MENU_POSITION_CALENDAR] = MenuItemsStates.CALENDAR_STATE.getState();
        menuBoolean[MENU_POSITION_DAILY_REPORT] = MenuItemsStates.DAILY_REPORT_STATE.getState();
        bottomMenuBoolean[0] = MenuItemsStates.CAMERA_STATE.getState();
        menuBoolean[MENU_POSITION_ALBUM] = MenuItemsStates.CAMERA_STATE.getState();
        menuBoolean[MENU_POSITION_NEW_JOURNAL_POST] = MenuItemsStates.JOURNAL_STATE.getState();
        initMenu();
        initBottomMenu();
    }

    @Override
    public int getLockedMenuMessageRes() {
        return R.string.locked_edu_message;
    }
}
