/*
 * Turns the archive search endpoint's JSON into an ArchiveSearchResultSet. The call runs only when
 * subscribed, on the subscriber's scheduler, and emits one set. A network, JSON or date parsing
 * exception goes to onError instead.
 */
package com.velrotor.reader.base.network;

import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;

/**
 * Searches the backend's archive for a term.
 */
public class ArchiveSearchService {

    public Observable<ArchiveSearchResultSet> search(String term) {
        return Observable.fromCallable(() -> {
            JSONArray hits = BackendClient.get("archive/search", "term", term).getJSONArray("results");
            // Made per call; each date is read as midnight in the device's time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            List<ArchiveSearchResult> results = new ArrayList<>();
            for (int i = 0; i < hits.length(); i++) {
                JSONObject hit = hits.getJSONObject(i);
                results.add(new ArchiveSearchResult(hit.getString("customer"), hit.getInt("catalogId"), hit.getInt("page"),
                        hit.getString("title"), hit.getString("summary"), dateFormat.parse(hit.getString("date")),
                        hit.isNull("thumbnailUrl") ? null : hit.getString("thumbnailUrl")));
            }
            // Offset is 0 and total is the number of hits returned: 12 hits give (0, 12).
            ArchiveSearchResultSet resultSet = new ArchiveSearchResultSet(0, results.size(), results);
            resultSet.setSearchTerm(term);
            return resultSet;
        });
    }
}
