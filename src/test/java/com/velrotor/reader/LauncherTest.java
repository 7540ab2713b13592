/*
 * Checks that starting LoginActivity loads the AID login page with User.getId() as uid, and that
 * the id has the expected form.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.velrotor.areader.authentication.R$id;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsTheAidLoginPage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView webView = activity.findViewById(R$id.webView);
        String url = Shadows.shadowOf(webView).getLastLoadedUrl();
        assertEquals("http://localhost:8095/aid/login?app=Velrotor&uid=" + User.getId(), url);
        // The id must be 36 characters of lowercase hex digits and hyphens, so it can go into the
        // URL unencoded.
        assertTrue(User.getId().matches("[0-9a-f-]{36}"));
    }
}
