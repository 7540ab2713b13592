/*
 * Reads the search term from the intent, asks ArchiveSearchService for the archive's hits and
 * feeds them to an ArchiveSearchAdapter in a list. The request runs on an I/O thread and delivers
 * on the main thread. It is disposed with the activity's lifecycle, so a late answer does not
 * reach a destroyed screen.
 */
package com.velrotor.reader;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.adapters.ArchiveSearchAdapter;
import com.velrotor.reader.base.network.ArchiveSearchService;
import com.velrotor.reader.base.network.ProvisionalService;
import com.velrotor.reader.base.utils.L;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows the archive's hits for the search term of the intent.
 */
public class ArchiveSearchActivity extends BaseActivity {

    /**
     * Intent extra key for the term; without the extra, null is passed to the search.
     */
    public static final String EXTRA_SEARCH_TERM = "extra_search_term";
    private static final String TAG = "ArchiveSearchActivity";

    public final ProvisionalService provisionalService = new ProvisionalService();

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R$layout.activity_archive_search);
        setupToolbar();
        String searchTerm = getIntent().getStringExtra(EXTRA_SEARCH_TERM);

        progressBar = findViewById(R$id.archive_search_progress);
        RecyclerView recyclerView = findViewById(R$id.archive_search_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ArchiveSearchAdapter adapter = new ArchiveSearchAdapter(this);
        recyclerView.setAdapter(adapter);

        // Marked unfinished before the request, and finished again on both success and error.
        adapter.setLoadingFinished(false);
        new ArchiveSearchService().search(searchTerm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(resultSet -> {
                    adapter.addResultSet(resultSet);
                    adapter.setLoadingFinished(true);
                }, e -> {
                    // Errors are only logged at info level; the list then stays without hits.
                    L.i(TAG, e.getMessage(), e);
                    adapter.setLoadingFinished(true);
                });
    }

    /**
     * ArchiveSearchAdapterAuthenticate calls this with false after opening a spread; GONE also
     * frees the bar's space in the layout.
     */
    public void showLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
