/*
 * Starts one activity under Robolectric, by default the package's launcher activity, lets
 * background work run for about two seconds, and prints the visible view tree. print walks the
 * decor view depth first, indents each level by two spaces and adds a toolbar's title, a text
 * view's text or the last URL a WebView loaded.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, its host here, and prints what the screen shows:
 * mvn test -Dtest=RunApp [-Dactivity=com.velrotor.reader.ui.BookmarksActivity]
 * (not a test of the suite; ArchiveSearchActivity takes -Dterm=...).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = System.getProperty("activity");
        if (name == null) {
            // Takes the first activity that answers a MAIN/LAUNCHER intent for this package;
            // get(0) throws if there is none.
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
            name = launcher.activityInfo.name;
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        // The search term extra goes on every intent, with harbour as the default.
        intent.putExtra(ArchiveSearchActivity.EXTRA_SEARCH_TERM, System.getProperty("term", "harbour"));
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
        // Twenty rounds of a 100 ms sleep and a looper idle give work on other threads time to
        // post its results to the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("== " + name);
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = view.getClass().getSimpleName();
        if (view instanceof Toolbar && ((Toolbar) view).getTitle() != null) {
            line += " \"" + ((Toolbar) view).getTitle() + "\"";
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof WebView) {
            line += " loads " + Shadows.shadowOf((WebView) view).getLastLoadedUrl();
        }
        System.out.println(indent + line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
