/*
 * Reads and writes the user's chosen language code in the app's settings preferences. Until a code
 * is saved, the device locale's language is returned instead.
 */
package com.lanravio.common.utils;

import android.content.Context;

import com.lanravio.common.LanraVioApp;

import java.util.Locale;

/**
 * The chosen language lives in the "settings" file, which logout does not wipe.
 */
public class LocaleHelper {
    private static final String LANGUAGE_KEY = "language";

    public static String getLanguage(Context context) {
        return context.getSharedPreferences(LanraVioApp.SETTINGS, Context.MODE_PRIVATE)
                .getString(LANGUAGE_KEY, Locale.getDefault().getLanguage());
    }

    public static void setLanguage(Context context, String language) {
        // apply() updates the in-memory preferences at once and writes to disk later, so a
        // following getLanguage already sees the new value.
        context.getSharedPreferences(LanraVioApp.SETTINGS, Context.MODE_PRIVATE)
                .edit().putString(LANGUAGE_KEY, language).apply();
    }
}
