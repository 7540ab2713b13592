/*
 * Shows the bookmark list in a RecyclerView filled by BookmarksContentAdapter, with a bottom bar
 * that counts new items and scrolls to the first one. onResume shows progress and asks the adapter
 * to reload. updateCount decides whether the bar slides in or out and sets its plural text.
 * Scrolling, or pausing the screen, clears the new-item markers and hides the bar. Window
 * transition animations are turned off both on opening and on going back.
 */
package com.velrotor.reader.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R$id;
import com.velrotor.reader.R$layout;
import com.velrotor.reader.R$plurals;
import com.velrotor.reader.R$string;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

public class BookmarksActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private BookmarksContentAdapter adapter;
    private LinearLayoutManager layoutManager;

    private LinearLayout bookmarkBar;
    /**
     * Holds the bar's target state, so repeated updateCount calls with the same visibility start
     * no new animation.
     */
    private boolean barVisible;

    private TextView countText;
    private ProgressBar progressBar;

    @Override
    public void onBackPressed() {
        // Zero animations after finishing, so the screen closes without a transition, as it opened
        // in onCreate.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView( R$layout.activity_bookmarks );
        
        setupToolbar();
        getSupportActionBar().setTitle(R$string.bookmarks_title);
        
        recyclerView = findViewById(R$id.bookmarks_list);
        
        progressBar = findViewById(R$id.bookmarks_progress);
        bookmarkBar = findViewById(R$id.bookmarks_bar);
        countText = findViewById(R$id.bookmarks_count);
        
        findViewById(R$id.scroll_to_bookmark_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFirstBookmark();
            }
        });
        
        // Tells the RecyclerView that its own size does not change with the adapter's content.
        recyclerView.setHasFixedSize(true); 
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        overridePendingTransition(0, 0);

        transitionsEnabled = false;
        setRootView(findViewById(R$id.bookmarks_root));

        registerScrollingView(recyclerView);
        
        adapter = new BookmarksContentAdapter(this);
        recyclerView.setAdapter(adapter);

        // Clear the new-item markers as soon as the user starts scrolling
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Both dragging and settling reach this branch, so one gesture may call it more
                // than once; setBarVisible's early return keeps the repeats from restarting the
                // animation.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.clearNewItems();
                    updateCount(0);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // New-item markers and the bar are reset whenever the screen is paused.
        adapter.clearNewItems();
        updateCount(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        TrackingUtilities.Companion.trackScreen("BookmarkList");

        // Progress is shown before the reload is requested.
        setProgressVisible(true);

        adapter.reload();

    }

    protected void setBarVisible(boolean visible) {
        if (visible == barVisible) {
            return;
        }
        barVisible = visible;
        animateBar(visible);
    }
    
    public void updateCount(int count) {
        
        // A count of 0 or below hides the bar and leaves the old text in place; for example,
        // updateCount(3) shows the bar with the plural string for 3 items.
        setBarVisible(count > 0);
        
        if( count > 0 ) {
            String items = Application.getAppResources().getQuantityString(R$plurals.bookmark_items, count, count);
            countText.setText(items);
        }
    }

    protected void animateBar(boolean visible) {
        
        if( visible ) {
            // Starts one bar-height below its place, then slides up to 0 while fading to full
            // opacity over 300 ms; hiding slides it back down and fades it to 0.
            bookmarkBar.setTranslationY( bookmarkBar.getHeight() );
            bookmarkBar.animate().translationY(0).alpha(1)
                               .setDuration(300)
                               .setInterpolator(new DecelerateInterpolator());
        } else {
            bookmarkBar.animate().translationY( bookmarkBar.getHeight() ).alpha(0)
                               .setDuration(300)
                               .setInterpolator(new DecelerateInterpolator());
        }
    }

    public void scrollToFirstBookmark() {
        // A position of -1 means there is no new item, so nothing scrolls.
        int pos = adapter.getFirstNewItemPosition();
        if( pos > -1 ) {
            recyclerView.smoothScrollToPosition(pos);
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void inject() {
        // Injects this activity's fields from the application's component.
        GenericComponentWrapper.Companion.getComponent(getApplication()).inject(this);
    }

    @Override
    protected String getNavDrawerItemId() {
        // Marks the bookmarks entry as this screen's item in the navigation drawer.
        return "nav_drawer_item_bookmarks";
    }
}
