package com.lanravio.common.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravio.common.R;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.network.NetworkAsyncTask;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.session.PostSession;
import com.lanravio.common.ui.LanraVioActivity;

/**
 * Signs the user in with email and password. On success the token is stored (by PostSession),
 * the app is told through the "isLogined_" + package broadcast, and the screen closes to show
 * the main screen under it. A wrong email or password is told on the form.
 */
public class LoginActivity extends LanraVioActivity {
    /**
     * Compared exactly against the package name; any other application id counts as the carer app.
     */
    private static final String TEACHER_PACKAGE = "com.lanravio.teacherapp";

    private EditText emailField;
    private EditText passwordField;
    private TextView errorText;
    private Button loginButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.Login);

        emailField = findViewById(R.id.loginEmail);
        passwordField = findViewById(R.id.loginPassword);
        errorText = findViewById(R.id.loginError);
        loginButton = findViewById(R.id.loginButton);
        progressBar = findViewById(R.id.loginProgress);

        emailField.setHint(R.string.Email);
        passwordField.setHint(R.string.Password);
        loginButton.setText(R.string.Login);
        loginButton.setOnClickListener(v -> login());
    }

    private void login() {
        // The email is trimmed but the password is not, so spaces in a password are kept as part
        // of it.
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            showError(getString(R.string.login_fields_required));
            return;
        }
        errorText.setVisibility(View.GONE);
        LoginTask task = new LoginTask(email, password, getRealm());
        // The task stays in the pending list until onPostExecute removes it.
        getPendingTasks().add(task);
        task.execute();
    }

    /**
     * The realm the server checks the account against: teachers for the teacher app, carers for
     * the other app.
     */
    protected String getRealm() {
        return TEACHER_PACKAGE.equals(getPackageName()) ? "TEACHER" : "CARER";
    }

    private void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Back leaves the app: the main screen would only send the user here again.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    /**
     * On this screen a session error does not end anything; its message is shown on the form.
     */
    @Override
    public void deleteSessions(LanraVioNetworkException exception) {
        showError(exception.getMessage());
    }

    private class LoginTask extends NetworkAsyncTask<String> {
        private final String email;
        private final String password;
        private final String realm;

        LoginTask(String email, String password, String realm) {
            this.email = email;
            this.password = password;
            this.realm = realm;
        }

        @Override
        protected void onPreExecute() {
            loginButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doNetworkTask() throws Exception {
            // The environment chosen before (staging when none) is kept.
            return PostSession.login(email, password, realm, !Webservice.isStaging());
        }

        @Override
        protected void onPostExecute(String token) {
            super.onPostExecute(token);
            getPendingTasks().remove(this);
            // Re-enabled on every outcome so the user can try again.
            loginButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            // Checked in this order: a token means success; a lost connection gets its own message
            // before any server error; no token and no error means wrong credentials; a status 401
            // shows nothing from this branch.
            if (token != null) {
                // setPackage limits delivery to this app, and the action name carries the package,
                // so only this app's receivers get it.
                sendBroadcast(new Intent("isLogined_" + getPackageName()).setPackage(getPackageName()));
                finish();
            } else if (internetException != null) {
                showError(getString(R.string.internet_lost_message));
            } else if (exception == null) {
                // The server answered that the email or password is wrong.
                showError(getString(R.string.wrong_password));
            } else if (exception.getStatusCode() != 401) {
                showError(exception.getMessage());
            }
        }

        @Override
        public void handleError(LanraVioNetworkException exception) {
            // Every error routed here is shown as a wrong password, whatever its status.
            showError(getString(R.string.wrong_password));
        }
    }
}
