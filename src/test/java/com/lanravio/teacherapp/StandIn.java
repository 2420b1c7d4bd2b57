package com.lanravio.teacherapp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanravio.common.LanraVioApp;
import com.lanravio.common.network.Webservice;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Test support: the one stand-in server of this test JVM (Webservice keeps its endpoints
 * statically), the app pointed at it, and a bounded wait for AsyncTasks.
 */
public final class StandIn {

    public static final String EMAIL = "anna@sunflower.test";
    public static final String PASSWORD = "sunflower1";
    public static final String TOKEN = "seed-token-anna";
    public static final long TEACHER_ID = 1;

    private static StandInServer server;

    private StandIn() {
    }

    /** Starts the server once, else puts it back to its seed; the app starts logged out. */
    public static StandInServer server() {
        drainTasks();
        try {
            if (server == null)
                server = StandInServer.start();
            else
                server.reset();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The setting is written before the cached endpoints are dropped: a task left over from
        // the previous test that rebuilds them in between must find it.
        RuntimeEnvironment.getApplication().getSharedPreferences(LanraVioApp.SETTINGS, Context.MODE_PRIVATE)
                .edit().putString("server", server.baseUrl()).commit();
        Webservice.clearSessionSettings();
        forgetSingletons();
        return server;
    }

    /**
     * Waits for the AsyncTasks that the previous test left running. One that reached the server
     * after the reset but before signedIn() stored the token would get a 401, and its
     * clearSessionSettings() would then wipe this test's token.
     */
    private static void drainTasks() {
        try {
            FutureTask<Void> marker = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            marker.get(30, TimeUnit.SECONDS);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            for (int i = 0; i < 1500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++)
                Thread.sleep(20);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric gives each test a new Application, while the business singletons would keep
     * the previous one's preferences and data: each test starts them anew, as a new process would.
     */
    private static void forgetSingletons() {
        String[] names = {"common.business.JournalBusiness", "common.business.PicturesBusiness",
                "common.business.DailyReportBusiness", "common.business.GroupBusiness",
                "common.business.ConversationPartyBusiness", "common.business.ConversationBusiness",
                "common.business.KindergartenBusiness", "teacherapp.business.JournalBusiness",
                "teacherapp.business.PlaceBusiness", "teacherapp.business.ChildBusiness",
                "teacherapp.business.TeacherBusiness", "teacherapp.business.PicturesBusiness",
                "teacherapp.business.DailyReportBusiness", "teacherapp.business.NotificationBusiness",
                "teacherapp.business.EmergencyTeacher"};
        // These three are made lazily without a lock: they are made here on the main thread, as
        // the launcher makes them first, and never left unset, so that a task's thread (one left
        // from the previous test, too) cannot make a second one.
        List<String> unlocked = List.of("common.business.ConversationBusiness",
                "teacherapp.business.ChildBusiness", "teacherapp.business.TeacherBusiness");
        try {
            for (String name : names) {
                Class<?> type = Class.forName("com.lanravio." + name);
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                Object fresh = null;
                if (unlocked.contains(name)) {
                    Constructor<?> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    fresh = constructor.newInstance();
                }
                instance.set(null, fresh);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** As server(), with the seed teacher's session stored and her picked as the active teacher. */
    public static StandInServer signedIn() {
        StandInServer s = server();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("authorizationToken", TOKEN).commit();
        TeacherApp.getApp().getTeacherSharedPreferences().edit().putLong("teacher_id", TEACHER_ID)
                .putBoolean("isLogined_com.lanravio.teacherapp", true).commit();
        return s;
    }

    /**
     * The launcher activity with the seed teacher signed in (call signedIn() first), once its
     * session chain has run and the attendance page shows.
     */
    public static MainActivity launchMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
        return main;
    }

    /**
     * Taps a drawer item by its position in the menu (0 attendance ... 10 support); the drawer
     * shows the bottom items in a second list unless the screen is too small for both.
     */
    public static void openDrawerItem(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.menuList);
        if (position >= list.getAdapter().getCount()) {
            position -= list.getAdapter().getCount();
            list = main.findViewById(R.id.bottomMenu);
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * A short tap on a tile of a grid that listens through ChildTouchListener: a down and an up
     * 100 ms apart, dispatched to the grid at the tile's centre.
     */
    public static void tap(View tile) {
        press(tile, 0);
    }

    /** A touch on the tile's picture held past the long-press delay. */
    public static void longPress(View tile) {
        press(tile, 800);
    }

    private static void press(View tile, long held) {
        ViewGroup grid = (ViewGroup) tile.getParent();
        // A person tile takes a tap only on its picture.
        View target = picture(tile);
        Rect bounds = new Rect(0, 0, target.getWidth(), target.getHeight());
        grid.offsetDescendantRectToMyCoords(target, bounds);
        float x = bounds.exactCenterX();
        float y = bounds.exactCenterY();
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (held > 0)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(held));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + held + 100, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    private static View picture(View view) {
        if (view instanceof ImageView)
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = picture(((ViewGroup) view).getChildAt(i));
                if (found != view && found instanceof ImageView)
                    return found;
            }
        }
        return view;
    }

    /** Runs the step with the device set to the given language, then restores the language. */
    public static <T> T inLanguage(String language, Supplier<T> step) {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale(language));
        try {
            return step.get();
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Idles the main looper until the condition holds; false after about 30 seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 1500);
    }

    /** Idles the main looper until the condition holds, at most the given number of 20 ms rounds. */
    public static boolean waitFor(BooleanSupplier condition, int rounds) {
        for (int i = 0; i < rounds; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
