/*
 * The user's identifier: a UUID stored on the first call, then reused.
 */
package com.velrotor.reader.base.utils;

import com.velrotor.reader.base.preferences.UserPreferences;

public class User {

    public static String getId() {
        return UserPreferences.Companion.getInstance().getUserIdentifier();
    }
}
