package com.lanravio.teacherapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanravio.common.LanraVioApp;
import com.lanravio.teacherapp.ui.LoginActivity;

/**
 * The teacher app's Application. Its class name is compared as a string elsewhere, so it must
 * stay com.lanravio.teacherapp.TeacherApp.
 */
public class TeacherApp extends LanraVioApp {
    private static final String TEACHER_PREFERENCES = "teacher_preferences";
    private static final String CHANNEL_ID = "teacher_channel";

    public static TeacherApp getApp() {
        // The cast holds only while the running Application is a TeacherApp.
        return (TeacherApp) app;
    }

    @Override
    public void onCreate() {
        // This is set before super.onCreate() so it is already in place for anything the common
        // onCreate does with it.
        loginActivityClass = LoginActivity.class;
        super.onCreate();
    }

    /**
     * Holds the selected teacher ("teacher_id") and the logged-in flag.
     */
    public SharedPreferences getTeacherSharedPreferences() {
        return getSharedPreferences(TEACHER_PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public String getChanelId() {
        // This id is constant, so the channel stays the same across launches.
        return CHANNEL_ID;
    }
}
