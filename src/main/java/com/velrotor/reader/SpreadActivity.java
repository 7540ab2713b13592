/*
 * Starts SpreadActivity through an explicit intent that carries the catalog, the page and the
 * search hits under the EXTRA_ keys; the screen must read them back with the same keys. Catalog
 * and SearchResultSet are Serializable, so putExtra takes them through its Serializable overload.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.content.Intent;

import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.model.content.search.SearchResultSet;

/**
 * Shows an issue's pages; opened at a page with the search hits of that issue.
 */
public class SpreadActivity extends BaseActivity {

    public static final String EXTRA_CATALOG = "extra_catalog";
    public static final String EXTRA_PAGE = "extra_page";
    public static final String EXTRA_RESULT_SET = "extra_result_set";

    public static void start(Activity activity, Catalog catalog, int page, SearchResultSet resultSet) {
        Intent intent = new Intent(activity, SpreadActivity.class);
        intent.putExtra(EXTRA_CATALOG, catalog);
        intent.putExtra(EXTRA_PAGE, page);
        intent.putExtra(EXTRA_RESULT_SET, resultSet);
        activity.startActivity(intent);
    }
}
