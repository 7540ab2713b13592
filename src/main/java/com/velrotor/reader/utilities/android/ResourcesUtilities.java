/*
 * Looks up a string resource by id through the application's AppResources.
 */
package com.velrotor.reader.utilities.android;

import com.velrotor.reader.Application;

public class ResourcesUtilities {

    public static String getString(int id) {
        return Application.getAppResources().getString(id);
    }
}
