/*
 * Queries the provisional endpoint for a customer and catalog id and maps each returned item to a
 * ProvisionalItem. It emits one ProvisionalKt when subscribed; request or JSON failures go to
 * onError.
 */
package com.velrotor.reader.base.network;

import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * Asks the backend which provisional access the user has to a catalog.
 */
public class ProvisionalService {

    public Observable<ProvisionalKt> getProvisional(String customer, int catalogId) {
        return Observable.fromCallable(() -> {
            JSONArray items = BackendClient.get("provisional", "customer", customer, "catalog", String.valueOf(catalogId)).getJSONArray("items");
            List<ProvisionalKt.ProvisionalItem> provisionalItems = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String customerId = item.getString("customerId");
                // The catalog takes the item's own customerId and is always marked not downloaded,
                // whatever the database holds. An empty items array gives an empty list.
                provisionalItems.add(new ProvisionalKt.ProvisionalItem(customerId, new Catalog(customerId, item.getInt("catalogId"), false)));
            }
            return new ProvisionalKt(provisionalItems);
        });
    }
}
