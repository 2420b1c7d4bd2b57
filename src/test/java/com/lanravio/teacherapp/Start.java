/*
 * Runs the teacher app in Robolectric and prints the visible text of each screen to standard
 * output. start resets the server, launches MainActivity, waits until it starts another activity
 * and builds that one through next(). When a login property is given, it submits the credentials,
 * returns to MainActivity, waits for a teacher tile in a showing dialog and taps it. It then waits
 * for the page to load and prints the page and the drawer. teacherButton and find search dialog
 * view trees for views tagged with a Person. The print overloads walk a view tree, and -Ddump adds
 * one line per view with its class, visibility, size and id.
 */
package com.lanravio.teacherapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanravio.teacherapp.ui.MainActivity;
import com.lanravio.teacherapp.ui.attendance.AttendanceFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The start command (README): runs the app in Robolectric against the stand-in server and prints
 * what the screen shows. -Dlogin=email:password logs in through the login screen and picks the
 * first teacher of the selection dialog (or -Dteacher=name). Only that command runs it.
 */
@RunWith(RobolectricTestRunner.class)
// The real TabHost, as AttendanceFragmentTest runs it, so that the attendance page attaches its places.
@Config(instrumentedPackages = "com.lanravio.attendancetabs",
        shadows = {AttendanceFragmentTest.RealTabHost.class, AttendanceFragmentTest.RealTabSpec.class})
public class Start {

    @Test
    public void start() {
        System.out.println("stand-in server at " + StandIn.server().baseUrl());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = controller.get();
        // Waits until MainActivity is still open and has started another activity. If the wait
        // times out it goes on anyway, and next() then returns null.
        StandIn.waitFor(() -> false == main.isFinishing() && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // next() takes the pending intent off the application shadow, so the same activity is not
        // built twice.
        Activity login = next();
        print(login);
        String credentials = System.getProperty("login");
        // Without a login property, or without a started activity, only the first screen is
        // printed.
        if (credentials == null || login == null)
            return;
        // The limit of 2 keeps a password that contains ':' whole; the value must contain a colon,
        // else parts[1] below is out of range.
        String[] parts = credentials.split(":", 2);
        ((EditText) login.findViewById(R.id.loginEmail)).setText(parts[0]);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(parts[1]);
        login.findViewById(R.id.loginButton).performClick();
        // The result of the wait is not checked; the isFinishing test below decides whether to go
        // on.
        StandIn.waitFor(login::isFinishing);
        print(login);
        // A refused login leaves the screen open, and the print above has already shown its error.
        if (!login.isFinishing())
            return;
        // Cycles MainActivity through pause and resume, as happens when the login screen closes
        // over it.
        controller.pause().resume();
        // The default empty string matches every name, because every string contains "", so the
        // first tile found is picked.
        String teacher = System.getProperty("teacher", "");
        StandIn.waitFor(() -> teacherButton((FragmentActivity) main, teacher) != null);
        View button = teacherButton((FragmentActivity) main, teacher);
        print(main);
        if (button != null) {
            // find only returns views whose tag is a Person, so this cast holds.
            System.out.println("-- picking " + ((com.lanravio.common.pojo.Person) button.getTag()).getName());
            // StandIn.tap dispatches a down and an up at the centre of the tile's picture.
            StandIn.tap(button);
        }
        // The page shows once its loads are in (the progress bar hides).
        StandIn.waitFor(() -> main.findViewById(R.id.progressBar) != null && !main.findViewById(R.id.progressBar).isShown());
        print(main);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // A condition that never holds turns this into a plain idle of 100 rounds, about 2 s, so
        // the drawer can settle.
        StandIn.waitFor(() -> false, 100);
        System.out.println("-- drawer");
        print(main.findViewById(R.id.left_drawer), "  ");
    }

    // Builds and sets up the activity class named in the next started intent, looked up by its
    // class name; it returns null when no intent is pending.
    private static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null)
            return null;
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The selection dialog's tile for the named teacher (or the first), once it shows. */
    private static View teacherButton(FragmentActivity activity, String name) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only DialogFragments whose dialog currently shows are searched; other fragments are
            // passed over.
            Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                View found = find(dialog.getWindow().getDecorView(), name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    // A depth-first search that returns the first shown view tagged with a Person whose name
    // contains the given text; String.valueOf turns a null name into "null" instead of throwing.
    private static View find(View view, String name) {
        if (view.getTag() instanceof com.lanravio.common.pojo.Person && view.isShown()
                && String.valueOf(((com.lanravio.common.pojo.Person) view.getTag()).getName()).contains(name))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    // Prints a header with " (closed)" when the activity is finishing, then its window's views,
    // then every showing dialog fragment under its own header.
    private static void print(Activity activity) {
        if (activity == null)
            return;
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("-- dialog " + f.getClass().getSimpleName());
                    print(dialog.getWindow().getDecorView(), "  ");
                }
            }
        }
    }

    private static void print(View view, String indent) {
        // The dump line is printed before the visibility check, so hidden views are listed too.
        if (System.getProperty("dump") != null)
            System.out.println(indent + view.getClass().getSimpleName() + " " + view.getVisibility() + " " + view.getWidth() + "x" + view.getHeight()
                    + (view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : ""));
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            // An empty EditText prints its hint in square brackets, so an empty field still shows
            // what it is for.
            CharSequence text = view instanceof EditText && ((EditText) view).getText().length() == 0
                    ? "[" + ((EditText) view).getHint() + "]" : ((TextView) view).getText();
            // Check boxes and other compound buttons print (x) or ( ) for their state; any other
            // clickable text is marked "button: ".
            String kind = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "(x) " : "( ) ")
                    : view.isClickable() ? "button: " : "";
            if (text != null && text.length() > 0)
                System.out.println(indent + kind + text.toString().replace('\n', ' '));
        }
        // A ListView with no children has not been laid out, so each adapter row is built with a
        // null convert view and printed instead.
        if (view instanceof ListView && ((ListView) view).getChildCount() == 0 && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                print(list.getAdapter().getView(i, null, list), indent);
        }
        // Child views get extra indentation only in dump mode; otherwise the text lines stay at
        // the same indent.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + (System.getProperty("dump") != null ? " " : ""));
        }
    }
}
