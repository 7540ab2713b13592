/*
 * Puts rows straight into the bookmarks table, launches BookmarksActivity and waits for the
 * progress view to go GONE before checking the list. The tests check the bar counting new
 * bookmarks, the button that scrolls to the first new row, and the clearing of is_new markers by
 * scrolling or by leaving the screen. A relaunch, or reading the table back, confirms that the
 * clearing was stored.
 */
package com.velrotor.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Await;
import com.velrotor.reader.R$id;
import com.velrotor.reader.base.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The bookmarks screen over bookmarks that arrived in the database.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {

    private static void addBookmark(String title, int page, boolean isNew) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // The is_new column stores 1 or 0.
        db.execSQL("INSERT INTO bookmarks (title, page, is_new) VALUES (?, ?, ?)", new Object[]{title, page, isNew ? 1 : 0});
    }

    private static ActivityController<BookmarksActivity> launch() {
        ActivityController<BookmarksActivity> controller = Robolectric.buildActivity(BookmarksActivity.class).setup();
        BookmarksActivity activity = controller.get();
        Await.until(() -> activity.findViewById(R$id.bookmarks_progress).getVisibility() == View.GONE);
        // Runs work posted to the main thread after loading, such as the bar's fade, so alpha and
        // counts are settled when read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller;
    }

    private static RecyclerView list(BookmarksActivity activity) {
        return activity.findViewById(R$id.bookmarks_list);
    }

    private static float barAlpha(BookmarksActivity activity) {
        return activity.findViewById(R$id.bookmarks_bar).getAlpha();
    }

    @Test
    public void newBookmarksAreCountedAndTheButtonScrollsToTheFirst() {
        // Twenty old rows go first, so the two new ones sit at positions 20 and 21; the scroll
        // check below relies on that order.
        for (int i = 0; i < 20; i++) {
            addBookmark("Old " + i, i, false);
        }
        addBookmark("Harbour", 3, true);
        addBookmark("Ferry", 9, true);
        BookmarksActivity activity = launch().get();
        assertEquals("Bookmarks", activity.getSupportActionBar().getTitle());
        assertEquals(22, list(activity).getAdapter().getItemCount());
        // With two new rows the count uses the plural form; the single-row test expects the
        // singular.
        assertEquals("2 new bookmarks", ((TextView) activity.findViewById(R$id.bookmarks_count)).getText().toString());
        // The bar is fully shown only while there are new bookmarks.
        assertEquals(1f, barAlpha(activity), 0f);

        activity.findViewById(R$id.scroll_to_bookmark_button).performClick();
        // Two seconds lets the scroll to the first new row finish before positions are read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        LinearLayoutManager layout = (LinearLayoutManager) list(activity).getLayoutManager();
        assertTrue(layout.findLastVisibleItemPosition() >= 20);
        // Scrolling clears the markers and hides the bar.
        assertEquals(0f, barAlpha(activity), 0f);

        // A second launch reads the same table again: 22 rows, but no new row (-1) and no bar,
        // which shows the scroll wrote the cleared markers back.
        BookmarksActivity again = launch().get();
        assertEquals(22, list(again).getAdapter().getItemCount());
        assertEquals(-1, ((BookmarksContentAdapter) list(again).getAdapter()).getFirstNewItemPosition());
        assertEquals(0f, barAlpha(again), 0f);
    }

    @Test
    public void leavingTheScreenClearsTheMarkers() {
        addBookmark("Harbour", 3, true);
        ActivityController<BookmarksActivity> controller = launch();
        assertEquals("1 new bookmark", ((TextView) controller.get().findViewById(R$id.bookmarks_count)).getText().toString());
        // Pausing alone, without any scrolling, must hide the bar and clear every is_new flag in
        // the database.
        controller.pause();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0f, barAlpha(controller.get()), 0f);
        assertTrue(DatabaseHelper.getInstance().getBookmarks().stream().noneMatch(b -> b.isNew()));
    }

    @Test
    public void anEmptyDatabaseShowsNoRowsAndNoBar() {
        // With no rows the list is empty, the bar stays hidden and the progress view is not shown.
        BookmarksActivity activity = launch().get();
        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertEquals(0f, barAlpha(activity), 0f);
        assertFalse(activity.findViewById(R$id.bookmarks_progress).isShown());
    }
}
