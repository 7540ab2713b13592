/*
 * Drives LoginActivity's AID WebView by calling its WebViewClient directly, as the WebView would,
 * and checks the URL it loads, the token it stores and the activity it starts. setUp builds a
 * fresh activity for each test, so each one begins with the login page loaded once. vlinternal
 * links are consumed, and an oauth one sets or clears the client token.
 */
package com.velrotor.areader.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.login.LoginActivity;
import com.velrotor.reader.ui.KioskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The AID login, from the launcher, with the WebView's callbacks called as it would.
 */
@RunWith(RobolectricTestRunner.class)
public class AidLoginTest {

    /**
     * The login page URL up to the uid value, to which each test appends User.getId().
     */
    private static final String AID_PAGE = "http://localhost:8095/aid/login?app=Velrotor&uid=";
    private static final String FALLBACK = "http://localhost:8095/aid/fallback";

    private LoginActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        webView = activity.findViewById(R$id.webView);
        client = shadowOf(webView).getWebViewClient();
    }

    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void clientTokenIsStoredAndOpensTheKiosk() {
        assertEquals(AID_PAGE + User.getId(), lastUrl());
        // True means the client consumed the link, so the WebView does not navigate to it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "vlinternal://oauth?client_token=abc"));
        assertEquals("abc", UserPreferences.Companion.getInstance().getClientToken());
        assertEquals("abc", AIDPreferences.Companion.create().getClientToken());
        assertEquals(KioskActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Loading the AID URL after a login adds the stored token as a client_token parameter.
        AIDWebFragment.loadAidUrl(webView, activity.getString(R$string.aidUrl));
        assertEquals(AID_PAGE + User.getId() + "&client_token=abc", lastUrl());
    }

    @Test
    public void logoutClearsTheTokenAndTheCustomUserDataOnly() {
        AIDPreferences.Companion.create().setClientToken("abc");
        SharedPreferences user = activity.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        // Only the custom tns user id entry is expected to go on logout; the other custom entry
        // shows that entries sharing its prefix are kept.
        user.edit().putString("user_data_custom_tns_user_id", "7").putString("user_data_custom_other", "kept").commit();

        assertTrue(client.shouldOverrideUrlLoading(webView, "vlinternal://oauth?logout=1"));
        assertEquals("", AIDPreferences.Companion.create().getClientToken());
        assertNull(user.getString("user_data_custom_tns_user_id", null));
        assertEquals("kept", user.getString("user_data_custom_other", null));
        assertEquals(AID_PAGE + User.getId(), lastUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anEmptyAidPageOrALoadErrorLoadsTheFallback() {
        // A finished page that is not the AID login page leaves the loaded URL as it was.
        client.onPageFinished(webView, "http://localhost:8095/other?x=1");
        assertEquals(AID_PAGE + User.getId(), lastUrl());
        // Finishing an AID login URL, here with uid x instead of this user's id, switches to the
        // fallback page.
        client.onPageFinished(webView, AID_PAGE + "x");
        assertEquals(FALLBACK, lastUrl());

        webView.loadUrl("http://localhost:8095/somewhere");
        client.onReceivedError(webView, -2, "host lookup", "http://localhost:8095/somewhere");
        assertEquals(FALLBACK, lastUrl());

        webView.loadUrl("http://localhost:8095/other");
        // An error reported for the fallback page itself does not reload it, so the last URL stays
        // the page loaded just before.
        client.onReceivedError(webView, -2, "host lookup", FALLBACK);
        assertEquals("http://localhost:8095/other", lastUrl());
    }

    @Test
    public void oauthLinksWithPaddedTokensABareFlagOrNoQueryAreRead() {
        // Trailing equals signs are kept in the value, so the token is not cut at its first equals
        // sign.
        assertTrue(client.shouldOverrideUrlLoading(webView, "vlinternal://oauth?client_token=YWJj=="));
        assertEquals("YWJj==", AIDPreferences.Companion.create().getClientToken());
        // An oauth link without a query is still consumed but leaves the stored token unchanged.
        assertTrue(client.shouldOverrideUrlLoading(webView, "vlinternal://oauth"));
        assertEquals("YWJj==", AIDPreferences.Companion.create().getClientToken());
        assertTrue(client.shouldOverrideUrlLoading(webView, "vlinternal://oauth?logout"));
        assertEquals("", AIDPreferences.Companion.create().getClientToken());
    }

    @Test
    public void onlyVlinternalLinksAreConsumed() {
        // A vlinternal host other than oauth is consumed but stores nothing.
        assertTrue(client.shouldOverrideUrlLoading(webView, "vlinternal://other?client_token=abc"));
        assertEquals("", AIDPreferences.Companion.create().getClientToken());
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://localhost:8095/page"));
        // A URL with a space in its host is not consumed, and reading it does not throw.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://bad host/"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
