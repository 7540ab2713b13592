/*
 * Base activity for the app's screens. onCreate calls the overridable inject hook. setupToolbar
 * must follow setContentView because it looks the toolbar up in the layout. The fade-in and the
 * toolbar hiding act only once setRootView or setupToolbar has run.
 */
package com.velrotor.reader;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

/**
 * Base of the app's screens: injection on create, the toolbar as action bar, a fade-in of the
 * root view on start and a toolbar that hides while a list scrolls down.
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    protected boolean transitionsEnabled = true;
    private View rootView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inject();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the root view fades in again after a return from the background.
        if (transitionsEnabled && rootView != null) {
            rootView.setAlpha(0f);
            rootView.animate().alpha(1f).setDuration(300);
        }
    }

    public void inject() {
    }

    protected String getNavDrawerItemId() {
        return null;
    }

    protected void setupToolbar() {
        toolbar = findViewById(R$id.toolbar);
        setSupportActionBar(toolbar);
    }

    protected void setRootView(View rootView) {
        this.rootView = rootView;
    }

    protected void registerScrollingView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // dy is 0 on layout passes and is skipped. Scrolling down (dy > 0) slides the
                // toolbar up by its own height, and any scroll up brings it back to 0.
                if (toolbar != null && dy != 0) {
                    toolbar.animate().translationY(dy > 0 ? -toolbar.getHeight() : 0).setDuration(200);
                }
            }
        });
    }

    /**
     * Does nothing here; subclasses that show progress override it.
     */
    public void setProgressVisible(boolean visible) {
    }
}
