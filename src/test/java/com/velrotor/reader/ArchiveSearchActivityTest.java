/*
 * Runs ArchiveSearchActivity against the HTTP backend used by the tests, drives it through its
 * results list and reads the intent each tap starts. setUp posts the revoke call before every
 * test, so the access the grant call gives later is not already in place. search builds the
 * activity for a term and waits until the list has loaded; tap clicks a row and waits for the
 * progress view to hide.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.SearchResultSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The archive search screen against the publisher's backend stand-in (stubs/ReaderBackend.java).
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveSearchActivityTest {

    @Before
    public void setUp() throws Exception {
        backend("provisional/revoke");
    }

    /**
     * POSTs to the named backend path and fails the test unless the response code is 200.
     */
    private static void backend(String call) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8095/" + call).openConnection();
        connection.setRequestMethod("POST");
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    private static ArchiveSearchActivity search(String term) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArchiveSearchActivity.class)
                .putExtra(ArchiveSearchActivity.EXTRA_SEARCH_TERM, term);
        ArchiveSearchActivity activity = Robolectric.buildActivity(ArchiveSearchActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R$id.archive_search_list);
        // Waits until the last row has view type 0 or there are no rows at all, the two states in
        // which the list counts as loaded here.
        Await.until(() -> list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) == 0 || list.getAdapter().getItemCount() == 0);
        return activity;
    }

    private static Intent tap(ArchiveSearchActivity activity, int position) {
        RecyclerView list = activity.findViewById(R$id.archive_search_list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A tap counts as done once the progress view is GONE; only then is the next started
        // activity read, which is null if none was started.
        Await.until(() -> activity.findViewById(R$id.archive_search_progress).getVisibility() == View.GONE);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void hitsOpenTheirSpreadWhenDownloadedOrGranted() throws Exception {
        DatabaseHelper.getInstance().getWritableDatabase().execSQL(
                "INSERT INTO catalogs (customer, id, downloaded) VALUES (?, ?, ?)", new Object[]{"velrotor", 101, 1});
        ArchiveSearchActivity activity = search("HARBOUR");
        RecyclerView list = activity.findViewById(R$id.archive_search_list);
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Harbour bridge reopens", text(first, R$id.search_result_title));
        assertEquals("The harbour bridge is open to traffic again after two years.", text(first, R$id.search_result_summary));
        // The info line joins the page number and the date with a middle dot.
        assertEquals("Page 3 · 02.03.2026", text(first, R$id.search_result_info));
        ImageView thumbnail = first.findViewById(R$id.search_result_image);
        Await.until(() -> thumbnail.getDrawable() != null);

        Intent spread = tap(activity, 0);
        assertEquals(SpreadActivity.class.getName(), spread.getComponent().getClassName());
        // The downloaded flag in the Catalog is true here and false for the granted catalog 102
        // below.
        assertEquals(new Catalog("velrotor", 101, true), spread.getSerializableExtra(SpreadActivity.EXTRA_CATALOG));
        assertEquals(3, spread.getIntExtra(SpreadActivity.EXTRA_PAGE, -1));
        // The result set passed on holds two hits for the search term, the second on page 7.
        SearchResultSet issueHits = (SearchResultSet) spread.getSerializableExtra(SpreadActivity.EXTRA_RESULT_SET);
        assertEquals("HARBOUR", issueHits.getSearchTerm());
        assertEquals(2, issueHits.getResults().size());
        assertEquals(7, ((ArchiveSearchResult) issueHits.getResults().get(1)).getPage());

        // Before any grant, tapping the third row starts nothing and shows a toast instead.
        assertNull(tap(activity, 2));
        assertEquals("You have no access to this issue.", ShadowToast.getTextOfLatestToast());

        // Grants access to catalog 102 on the backend, after which the same row opens at page 2.
        backend("provisional/grant?customer=velrotor&catalog=102");
        spread = tap(activity, 2);
        assertEquals(new Catalog("velrotor", 102, false), spread.getSerializableExtra(SpreadActivity.EXTRA_CATALOG));
        assertEquals(2, spread.getIntExtra(SpreadActivity.EXTRA_PAGE, -1));
    }

    @Test
    public void aTermWithoutHitsShowsAnEmptyList() {
        RecyclerView list = search("nothing").findViewById(R$id.archive_search_list);
        // A term with no hits leaves zero rows, which is also what ends the wait in search.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
