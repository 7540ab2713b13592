/*
 * Shows an authentication web page in a WebView and reacts to its navigation through a custom
 * WebViewClient. Links with the scheme "vlinternal" and the host "oauth" are caught instead of
 * loaded. A client_token query value is saved to two preference stores and the kiosk screen is
 * started. A logout flag clears the token and custom user data, then reloads the auth page. On a
 * load error, or a blank page at the auth base URL, the WebView switches to the fallback URL.
 * onCreate reads the arguments, onCreateView builds the WebView and client, and onStart loads the
 * page, so views and URLs exist before the first load.
 */
package com.velrotor.areader.authentication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velrotor.reader.Application;
import com.velrotor.reader.R$array;
import com.velrotor.reader.R$layout;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.ui.KioskActivity;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class AIDWebFragment extends Fragment {

    private static final String TAG = AIDWebFragment.class.toString();

    private WebView mWebView;
    private String mUrl;
    /**
     * Read in onCreate. It must be non-null whenever a load error is reported, since
     * onReceivedError calls equals on it.
     */
    private String mFallbackUrl;
    private ProgressBar mProgressBar;

    public class OAuth2WebFragmentClient extends WebViewClient {

        /**
         * Receives the token next to UserPreferences; the logout branch clears only this copy.
         */
        private final AIDPreferences mPreferences = AIDPreferences.Companion.create();

        /**
         * Removes "user_data_custom_<key>" from "user_preferences" for each key in the resource
         * array, so key "zip" drops "user_data_custom_zip". apply() writes asynchronously.
         */
        private void clearUserData() {
            Context context = Application.getAppContext();
            SharedPreferences.Editor edit = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit();
            String[] customKeys = context.getResources().getStringArray(R$array.user_data_custom_keys);
            for (final String key : customKeys) {
                edit.remove("user_data_custom_" + key);
            }
            edit.apply();
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            // Skips work once the fragment is detached, since the views it touches belong to the
            // fragment.
            if (isAdded()) {
                final String baseUrl;

                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }

                // is AID responding properly?
                String aidUrl = Application.getVolatileResources().getString(R$string.aidUrl);
                // The configured aidUrl must contain '?'; without one, indexOf gives -1 and
                // substring throws.
                String aidBaseUrl = aidUrl.substring(0, aidUrl.indexOf("?"));
                // Compares only the part before the query, so "x/y?z=1" gives "x/y". A URL with no
                // query gets "", which does not match a non-empty base.
                int extraStart = url.indexOf("?");
                if (extraStart > 0) {
                    baseUrl = url.substring(0, extraStart);
                } else {
                    baseUrl = "";
                }

                // A finished auth page with zero content height counts as a failed response, so
                // the fallback page is shown.
                if ( view.getContentHeight() == 0 && baseUrl.equals(aidBaseUrl) ) {

                    mWebView.loadUrl(mFallbackUrl);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error replaces the page with the fallback URL, unless the fallback itself
            // failed.
            if (!mFallbackUrl.equals(failingUrl)) {
                mWebView.loadUrl(mFallbackUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Map<String, String> queryMap;
            try {
                FragmentActivity fragmentActivity = getActivity();
                URI uri = new URI(url);

                // Every vlinternal URL is consumed (true), even one with another host or no known
                // parameter. Other schemes return false, so the WebView loads them itself.
                if (uri.getScheme().equals("vlinternal")) {

                    if (uri.getHost().equals("oauth")) {

                        // Splits the query into key/value pairs. If a key repeats, the last value
                        // wins; a key without "=" gets an empty value.
                        queryMap = new HashMap<>();
                        String query = uri.getQuery();
                        String[] params = query != null ? query.split("&") : new String[0];
                        for (final String param : params) {
                            // The limit of 2 keeps later '=' signs in the value, so "a=b=c" maps
                            // "a" to "b=c".
                            String[] keyValue = param.split("=", 2);
                            queryMap.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                        }

                        // If a URL carries both client_token and logout, both branches run in this
                        // order: the token is saved, then cleared again.
                        if (queryMap.containsKey("client_token")) {
                            String clientToken = queryMap.get("client_token");
                            UserPreferences.Companion.getInstance().setClientToken(clientToken);
                            mPreferences.setClientToken(clientToken);
                            TrackingUtilities.Companion.trackLoginStateChanged();
                            Intent intent = new Intent(fragmentActivity, KioskActivity.class);
                            startActivity(intent);
                        }

                        if(queryMap.containsKey("logout")) {
                            mPreferences.setClientToken(null);
                            clearUserData();
                            TrackingUtilities.Companion.trackLoginStateChanged();
                            String aidUrl = Application.getVolatileResources().getString(R$string.aidUrl);
                            loadAidUrl(view, aidUrl);
                        }
                    }

                    return true;
                }

            } catch (URISyntaxException e) {
                // A malformed URL is only logged, and false lets the WebView load it normally.
                L.logThrowable(TAG, e);
            }
            return false;
        }
    }

    /**
     * The keys written here are the ones onCreate reads back.
     */
    public static AIDWebFragment newInstance(final String aidUrl, final String fallbackUrl) {
        Bundle args = new Bundle();
        AIDWebFragment fragment = new AIDWebFragment();
        args.putString("extra_url", aidUrl);
        args.putString("extra_fallback_url", fallbackUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills the aidUrl format placeholders with the app name and then the user identifier. A
     * non-empty stored token is appended with "&", which assumes the format already has a query.
     * For example, "a?app=%s&uid=%s" with N, 7 and token T gives "a?app=N&uid=7&client_token=T". A
     * null WebView returns without loading.
     */
    public static void loadAidUrl(final WebView webView, final String aidUrl) {
        if (webView == null) {
            return;
        }
        String url = String.format(aidUrl, Application.getAppContext().getResources().getString(R$string.appName), UserPreferences.Companion.getInstance().getUserIdentifier());
        String clientToken = ReaderPreferenceUtilities.getString("client_token");
        if (clientToken != null && clientToken.length() > 0) {
            url = url + "&client_token=" + clientToken;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Strings stored with putString come back through getSerializable because String is
        // Serializable. getArguments() is only set when the fragment comes from newInstance.
        mUrl = (String) getArguments().getSerializable("extra_url");
        mFallbackUrl = (String) getArguments().getSerializable("extra_fallback_url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R$layout.fragment_aid_web, container, false);
        mWebView = v.findViewById(R$id.webView);
        // The client is attached before any load, so even the first page goes through these hooks.
        mWebView.setWebViewClient(new OAuth2WebFragmentClient());
        mWebView.getSettings().setJavaScriptEnabled(true);

        mProgressBar = v.findViewById(R$id.progressBar);
        mProgressBar.setVisibility(View.VISIBLE); // Only set to GONE after WebView completes
        mProgressBar.bringToFront();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment reloads mUrl.
        mWebView.loadUrl(mUrl);
    }

}
