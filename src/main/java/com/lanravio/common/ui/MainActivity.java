package com.lanravio.common.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;

import com.lanravio.common.LanraVioApp;
import com.lanravio.common.R;
import com.lanravio.common.business.KindergartenBusiness;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.appmenu.GetAppMenuState;
import com.lanravio.common.pojo.AppMenuState;
import com.lanravio.common.pojo.Kindergarten;
import com.lanravio.common.pojo.push.PushItem;
import com.lanravio.common.pushnotifications.FirebasePush;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The drawer host of an app. It builds the drawer menus (initMenu/initBottomMenu of the app),
 * opens the page a menu row names, keeps locked rows closed, sends the user to the login screen
 * while there is no session token, and hands the app's broadcasts to onReceive.
 */
public abstract class MainActivity extends LanraVioActivity implements
        PersonSelectionDialogFragment.PersonSelectionDialogListener, RefreshOnLogin, Refreshable {

    protected static final String TAG = "MainActivity";
    /**
     * The page a push notification opens: the messages page.
     */
    protected static final int PUSH_PAGE = 1;

    /**
     * Which menu sections the kindergarten has switched on; loaded by KindergartenTask. Until
     * then every section but the always-open ones is locked.
     */
    public enum MenuItemsStates {
        MESSAGES_STATE,
        DAILY_REPORT_STATE,
        JOURNAL_STATE,
        EVENTS_STATE,
        CALENDAR_STATE,
        MEALS_STATE,
        CAMERA_STATE;

        /**
         * Enum constants are single instances, so these states are shared by every MainActivity
         * and each load overwrites them for all. A null state would make getState() return null.
         */
        private Boolean state = false;

        public Boolean getState() {
            return state;
        }

        public void setState(Boolean state) {
            this.state = state;
        }
    }

    protected List<String> fragmentTags;
    protected SharedPreferences sharedPreferences;
    protected boolean peopleDialogVisible;
    protected Integer[] topMenuCounterIds;
    protected DrawerLayout mDrawerLayout;
    protected ListView menu;
    protected ListView bottomMenu;
    protected RelativeLayout navigationMenu;
    /**
     * Running tasks; KindergartenTask removes itself when done.
     */
    protected final Set<AsyncTask> pendingTasks = getPendingTasks();

    private ActionBarDrawerToggle drawerToggle;
    private int topMenuSize;
    private boolean justCreated = true;
    /**
     * Broadcasts that arrived while not resumed, handled in arrival order on the next resume.
     */
    private final List<Intent> deferredBroadcasts = new ArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dialogs and pages can only change while resumed; a broadcast that arrives under
            // another screen (the login screen) is handled on the next resume.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                MainActivity.this.onReceive(intent);
            } else {
                deferredBroadcasts.add(intent);
            }
        }
    };

    protected AdapterView.OnItemClickListener onMenuClickListener =
            (parent, view, position, id) -> onMenuItemClick(parent, position, position);

    protected AdapterView.OnItemClickListener onBottomMenuClickListener =
            (parent, view, position, id) -> onMenuItemClick(parent, position, topMenuSize + position);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refresh = this;
        // After the activity is recreated, resume does not open the first page again.
        justCreated = savedInstanceState == null;

        IntentFilter filter = new IntentFilter();
        filter.addAction("unauthorized_action_teacher");
        filter.addAction("emergency_action");
        filter.addAction("old_app_version");
        // Named per package, so an app of another package sending this action name does not match.
        filter.addAction("isLogined_" + getPackageName());
        // RECEIVER_NOT_EXPORTED lets in only this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Sets up the action bar title, the drawer toggle and both menus. The app calls it once its
     * views are bound.
     */
    protected void onCreateInitMenu() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.actionbar_main);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // mDrawerLayout, menu and bottomMenu must be bound before this call.
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        menu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        bottomMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The returned top row count is the offset of the bottom rows' pages.
        topMenuSize = initMenu();
        initBottomMenu();
    }

    /**
     * Opens the page of a drawer row, or says why a locked row stays closed.
     */
    private void onMenuItemClick(AdapterView<?> parent, int rowPosition, int pagePosition) {
        ListAdapter adapter = (ListAdapter) parent.getAdapter();
        // A locked row is unchecked again, so the highlight stays on the open page. Rows of other
        // adapters are never treated as locked.
        if (adapter instanceof MenuAdapter && !((MenuAdapter) adapter).isItemEnabled(rowPosition)) {
            ((ListView) parent).setItemChecked(rowPosition, false);
            Toast.makeText(this, getLockedMenuMessageRes(), Toast.LENGTH_LONG).show();
            return;
        }
        openPage(pagePosition, true);
        mDrawerLayout.closeDrawer(navigationMenu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button only while its indicator shows; otherwise home acts as
        // back.
        if (drawerToggle != null && drawerToggle.isDrawerIndicatorEnabled() && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(navigationMenu)) {
            mDrawerLayout.closeDrawer(navigationMenu);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Locks the drawer (and hides its toggle) while a page shows its own navigation.
     */
    public void driverEnabled(boolean enabled) {
        // LOCK_MODE_LOCKED_CLOSED also closes an open drawer.
        mDrawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(enabled);
        }
    }

    /**
     * Lets the app make the next resume open its first page, or the push page, again.
     */
    public void setJustCreated(boolean justCreated) {
        this.justCreated = justCreated;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the current intent, since the push handlers read the conversation id from
        // getIntent().
        setIntent(intent);
        if (intent.getBooleanExtra(FirebasePush.EXTRA_PUSH, false)) {
            // Without a pushItem extra the running-app path is taken.
            onPushTap((PushItem) intent.getSerializableExtra("pushItem"));
        }
    }

    /**
     * Without a session token the login screen is shown. With one, a new activity opens its first
     * page (or the page a push names), the app refreshes its data (the unread badges among it),
     * then any broadcast kept while paused is handled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Returns before justCreated is cleared, so the first page opens on the resume after
        // login. Each resume without a token starts the login screen again.
        if (!Webservice.isAuthorizationTokenInitialized()) {
            startActivity(new Intent(this, LanraVioApp.getApp().getLoginActivityClass()));
            return;
        }
        if (justCreated) {
            justCreated = false;
            if (getIntent().getBooleanExtra(FirebasePush.EXTRA_PUSH, false)) {
                onPushTap((PushItem) getIntent().getSerializableExtra("pushItem"));
            } else {
                openPage(0, false);
            }
        }
        refreshData();
        // Copied and cleared before handling, so the list can take new entries while the loop
        // runs.
        List<Intent> broadcasts = new ArrayList<>(deferredBroadcasts);
        deferredBroadcasts.clear();
        for (Intent intent : broadcasts) {
            onReceive(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * The app's broadcasts. An old app version is told here; the app handles the rest.
     */
    protected void onReceive(Intent intent) {
        if ("old_app_version".equals(intent.getAction())) {
            Toast.makeText(this, R.string.old_app_version, Toast.LENGTH_LONG).show();
        }
    }

    public void onPushTap(PushItem pushItem) {
        if (pushItem == null) {
            notificationClick();
        } else {
            notificationBackgroundClick(pushItem);
        }
    }

    /**
     * A notification tapped while the app runs: the messages page at the pushed conversation.
     */
    protected void notificationClick() {
        // The long conversation id is cut to int; it is 0 when the push carried none.
        openPageFromPush(PUSH_PAGE, true, (int) getIntent().getLongExtra(FirebasePush.EXTRA_CONVERSATION_ID, 0));
    }

    /**
     * A notification tapped while the app was in the background: the messages page from a fresh
     * back stack.
     */
    protected void notificationBackgroundClick(PushItem pushItem) {
        // Same page and conversation id as notificationClick, but not added to the back stack.
        openPageFromPush(PUSH_PAGE, false, (int) getIntent().getLongExtra(FirebasePush.EXTRA_CONVERSATION_ID, 0));
    }

    protected abstract void openPage(int position, boolean addToBackStack);

    protected abstract void openPageFromPush(int id, boolean addToBackStack, int conversationId);

    /**
     * Builds the main menu list; returns the number of top menu items.
     */
    public abstract int initMenu();

    protected abstract void initBottomMenu();

    public abstract void refreshBadges();

    public abstract void refreshMenuStates();

    public abstract int getLockedMenuMessageRes();

    @Override
    public void onPersonSelected() {
        // Every outcome of the person dialog clears the flag that it is showing.
        peopleDialogVisible = false;
    }

    @Override
    public void onNoOneSelected() {
        peopleDialogVisible = false;
    }

    @Override
    public void onNotAuthorized() {
        peopleDialogVisible = false;
        Toast.makeText(this, R.string.not_authorized, Toast.LENGTH_LONG).show();
    }

    /**
     * Loads the kindergarten and then which menu sections it has switched on, and rebuilds the
     * menus with them. Sections the server does not name (the daily report) are open.
     */
    public class KindergartenTask extends KindergartenBusiness.LoadKindergartenDataTask {

        @Override
        protected List<Kindergarten> doNetworkTask() throws Exception {
            List<Kindergarten> kindergartens = super.doNetworkTask();
            // Without a kindergarten the menu states stay as they were.
            if (kindergartens != null && !kindergartens.isEmpty()) {
                // Only the first kindergarten's sections are loaded.
                AppMenuState state = GetAppMenuState.getAppMenuStates(kindergartens.get(0).getId());
                MenuItemsStates.MESSAGES_STATE.setState(state.isMessagesEnabled());
                MenuItemsStates.EVENTS_STATE.setState(state.isEventsEnabled());
                MenuItemsStates.MEALS_STATE.setState(state.isMealsEnabled());
                MenuItemsStates.CALENDAR_STATE.setState(state.isCalendarEnabled());
                MenuItemsStates.CAMERA_STATE.setState(state.isCameraEnabled());
                MenuItemsStates.JOURNAL_STATE.setState(state.isJournalEnabled());
                MenuItemsStates.DAILY_REPORT_STATE.setState(true);
            }
            return kindergartens;
        }

        @Override
        protected void onPostExecute(List<Kindergarten> kindergartens) {
            super.onPostExecute(kindergartens);
            // Menus are rebuilt only without a network error and while the activity is not
            // finishing.
            if (!checkNetworkException(kindergartens, exception) && !isFinishing()) {
                refreshMenuStates();
            }
            // Removed after an error too, so the set never keeps a finished task.
            pendingTasks.remove(this);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }
    }
}
