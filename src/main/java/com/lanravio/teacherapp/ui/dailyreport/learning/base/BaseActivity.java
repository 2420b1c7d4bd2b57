/*
 * Base activity that swaps fragments into a container chosen by the subclass and adds helpers for
 * long toasts and the soft keyboard.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.base;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Subclasses return the view id that the one-argument showFragment replaces into.
     */
    protected abstract int provideContainer();


    public void showFragment(Fragment fragment) {
        // replace drops whatever fragment fills the container, and no back stack entry is added.
        // commit() schedules the change rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(provideContainer(), fragment).commit();
    }

    public void removeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    protected void showFragment(Fragment fragment, int container) {
        getSupportFragmentManager().beginTransaction().replace(container, fragment).commit();
    }

    public void showToast(int message) {
        // Here message is a string resource id, not text.
        Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
    }

    public void showToast(String message) {
        Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
    }

    public void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The view must be attached to a window to have a token. The flag 0 requests no extra hide
        // conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as one the user did not make directly.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

}
