/*
 * Robolectric tests of the teacher app's LoginActivity. setUp calls StandIn.server(), which resets
 * the shared server to its seed and leaves the app logged out. submit fills both fields and clicks
 * the button, and waitFor polls for the asynchronous result. The correct password must finish the
 * screen, set the token and send the login broadcast. A wrong password must show an error and keep
 * the screen open. An empty password must be refused with a message while the button stays
 * enabled.
 */
package com.lanravio.common.ui.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravio.common.network.Webservice;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Login screen: a teacher signs in with email and password against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Context context;

    @Before
    public void setUp() {
        // Only the reset matters here; the returned server is not needed, because these tests use
        // its seeded account.
        StandIn.server();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs up to 500 rounds, each idling the main looper and then sleeping 10 ms, about 5 s in
     * total. It then asserts the condition, so a timeout fails right here.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void submit(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.loginPassword)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void loginStoresTokenAndTellsTheApp() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        submit(activity, "anna@sunflower.test", "sunflower1");
        // A finishing activity is the signal that the login went through.
        waitFor(activity::isFinishing);

        assertTrue(Webservice.isAuthorizationTokenInitialized());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the most recent broadcast is checked; its action is the login flag name that ends
        // in the app's package.
        assertEquals("isLogined_com.lanravio.teacherapp", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void wrongPasswordIsToldAndScreenStays() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView error = activity.findViewById(R.id.loginError);

        submit(activity, "anna@sunflower.test", "not-her-password");
        // The server's answer arrives asynchronously, so the test waits until the error view
        // becomes visible.
        waitFor(() -> error.getVisibility() == View.VISIBLE);

        assertEquals(context.getString(R.string.wrong_password), error.getText().toString());
        assertFalse(activity.isFinishing());
        // Not one broadcast may carry the login action after a refused password.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(i -> "isLogined_com.lanravio.teacherapp".equals(i.getAction())));
    }

    @Test
    public void emptyPasswordIsRefusedWithoutAsking() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // No idling follows the click, so the message checked below must be set synchronously
        // while the click is handled.
        submit(activity, "anna@sunflower.test", "");

        TextView error = activity.findViewById(R.id.loginError);
        assertEquals(context.getString(R.string.login_fields_required), error.getText().toString());
        // The button stays enabled, so the user can correct the fields and submit again.
        assertTrue(activity.findViewById(R.id.loginButton).isEnabled());
    }
}
