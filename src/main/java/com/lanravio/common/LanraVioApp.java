/*
 * Application base class that, on creation, sends otherwise unhandled RxJava errors to the log,
 * initializes Joda time, publishes itself as the instance returned by getApp, and on Android O or
 * later creates the notification channel named by the subclass's getChanelId if it does not exist
 * yet. MultiDex is installed when the base context is attached, which happens before onCreate
 * runs.
 */
package com.lanravio.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.lanravio.common.pushnotifications.FirebasePush;

import io.reactivex.plugins.RxJavaPlugins;

import net.danlew.android.joda.JodaTimeAndroid;

public abstract class LanraVioApp extends MultiDexApplication {

    public static final String SETTINGS = "settings";
    protected static LanraVioApp app;

    public static LanraVioApp getApp() {
        return app;
    }

    //Indicate if we are in staging mode
    private boolean isStaging;

    protected Class<?> loginActivityClass;

    @Override
    public void onCreate() {
        super.onCreate();

        RxJavaPlugins.setErrorHandler(e -> { //log internal RxJava errors, in case no one else handles them
            Log.e("LanraVioApp", String.valueOf(e.getMessage()));
        });
        JodaTimeAndroid.init(this);
        // In the shown code, app is assigned only here, so getApp returns null until onCreate has
        // reached this line.
        app = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !FirebasePush.doesNotificationChannelExist(this, getChanelId()) ) {
            FirebasePush.createNotificationChannel(this, getChanelId());
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public void setStaging(boolean staging) {
        isStaging = staging;
    }

    public Class<?> getLoginActivityClass() {
        return loginActivityClass;
    }

    public abstract String getChanelId();

    public SharedPreferences getCurrentSharedPreferences(Activity activity) {
        return getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }
}
