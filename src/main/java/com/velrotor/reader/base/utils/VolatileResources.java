package com.velrotor.reader.base.utils;

import android.content.res.Resources;

import com.velrotor.reader.base.AppResources;

/**
 * The app's resources, read anew on each call.
 */
public class VolatileResources extends AppResources {

    public VolatileResources(Resources resources) {
        super(resources);
    }
}
