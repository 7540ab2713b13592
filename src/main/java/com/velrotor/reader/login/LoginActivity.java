/*
 * Launcher activity that shows the login fragment from AidAuthenticateProvider over the whole
 * content area.
 */
package com.velrotor.reader.login;

import android.os.Bundle;

import com.velrotor.areader.authentication.AidAuthenticateProvider;
import com.velrotor.reader.BaseActivity;

/**
 * The launcher: shows the login fragment of the app's authentication provider.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh create: after recreation the fragment manager restores the fragment, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new AidAuthenticateProvider().createLoginFragment())
                    .commit();
        }
    }
}
