/*
 * Eager singleton holding a context. The context stays null until setContext is called, which
 * Application.onCreate does. getAppResources dereferences it, so that call throws if made before
 * then.
 */
package com.velrotor.reader.base;

import android.content.Context;

/**
 * Holds the application context, filled by Application.onCreate.
 */
public class ContextHolder {

    private static final ContextHolder instance = new ContextHolder();

    private Context context;

    public static ContextHolder getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public AppResources getAppResources() {
        return new AppResources(context.getResources());
    }
}
