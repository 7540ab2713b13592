/*
 * Reads a string from the default shared preferences, null when the key is unset; needs
 * Application.onCreate to have run.
 */
package com.velrotor.reader.base.preferences;

import android.preference.PreferenceManager;

import com.velrotor.reader.Application;

/**
 * Reads the app's default shared preferences.
 */
public class ReaderPreferenceUtilities {

    public static String getString(String key) {
        return PreferenceManager.getDefaultSharedPreferences(Application.getAppContext()).getString(key, null);
    }
}
