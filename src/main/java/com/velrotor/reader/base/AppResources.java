/*
 * Wraps Resources and hands each call on to it unchanged. getFormattedString fills the string's
 * format placeholders with args. getQuantityString first picks the plural form for quantity (in
 * English, 1 picks the one form and 5 the other form), then formats it.
 */
package com.velrotor.reader.base;

import android.content.res.Resources;

/**
 * The app's resources.
 */
public class AppResources {

    protected final Resources resources;

    public AppResources(Resources resources) {
        this.resources = resources;
    }

    public String getString(int id) {
        return resources.getString(id);
    }

    public boolean getBoolean(int id) {
        return resources.getBoolean(id);
    }

    public int getDimensionPixelSize(int id) {
        return resources.getDimensionPixelSize(id);
    }

    public String getFormattedString(int id, Object... args) {
        return resources.getString(id, args);
    }

    public String getQuantityString(int id, int quantity, Object... args) {
        return resources.getQuantityString(id, quantity, args);
    }
}
