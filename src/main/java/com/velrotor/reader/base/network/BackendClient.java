package com.velrotor.reader.base.network;

import com.velrotor.reader.Application;
import com.velrotor.reader.R$string;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads JSON from the publisher's backend, at the base URL of the backend_base_url resource.
 */
public class BackendClient {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * GETs path with the given query pairs (name, value, name, value, ...).
     */
    public static JSONObject get(String path, String... query) throws IOException, JSONException {
        HttpUrl.Builder url = HttpUrl.get(Application.getAppResources().getString(R$string.backend_base_url)).newBuilder().addPathSegments(path);
        for (int i = 0; i < query.length; i += 2) {
            url.addQueryParameter(query[i], query[i + 1]);
        }
        try (Response response = client.newCall(new Request.Builder().url(url.build()).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("backend answered " + response.code() + " for " + path);
            }
            return new JSONObject(response.body().string());
        }
    }
}
