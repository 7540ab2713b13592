/*
 * Builds Glide request listeners that hand each failed load, with its model and exception, to L.i
 * under the GlideHelper tag, and otherwise leave Glide's own handling unchanged.
 */
package com.velrotor.reader.view.images;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velrotor.reader.base.utils.L;

public class GlideHelper {

    private static final String TAG = "GlideHelper";

    /**
     * Logs a failed load and lets Glide go on to its error handling.
     */
    public static RequestListener<Drawable> requestListener() {
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                L.i(TAG, "could not load " + model, e);
                // Returning false tells Glide the failure was not handled here, so it still goes
                // on to the target's error handling.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // False lets Glide put the loaded drawable on the target as usual.
                return false;
            }
        };
    }
}
