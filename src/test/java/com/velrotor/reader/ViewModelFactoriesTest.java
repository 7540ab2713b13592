/*
 * Checks the view model factories: each get() asks its providers again and builds a new view
 * model, so a provider that makes new objects gives each view model its own, while one that
 * returns a fixed object shares it. newInstance builds from the values passed directly.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.login.StandardLoginFragmentViewModel;
import com.velrotor.reader.login.StandardLoginFragmentViewModel_Factory;
import com.velrotor.reader.ui.tracking.consent.Consent3SharedViewModel;
import com.velrotor.reader.ui.tracking.consent.Consent3SharedViewModel_Factory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each get() builds a new view model from what the providers hand out.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewModelFactoriesTest {

    @Test
    public void factoriesBuildANewViewModelFromTheProvidersOnEachCall() {
        AudioPlayerHelper helper = new AudioPlayerHelper();
        // AudioPlayerManager::new makes a fresh manager on each call, while the helper lambda
        // always returns the same helper.
        DynamicActivityViewModel_Factory dynamic = DynamicActivityViewModel_Factory.create(AudioPlayerManager::new, () -> helper);
        DynamicActivityViewModel first = dynamic.get();
        DynamicActivityViewModel second = dynamic.get();
        assertNotSame(first, second);
        // Distinct managers show the provider is called again on each get rather than once when
        // the factory is made.
        assertNotSame(first.getAudioPlayerManager(), second.getAudioPlayerManager());
        assertSame(helper, second.getAudioPlayerHelper());

        AppResources resources = Application.getAppResources();
        UserPreferences preferences = UserPreferences.Companion.getInstance();
        AuthenticateManager manager = new AuthenticateManager();
        StandardLoginFragmentViewModel login = StandardLoginFragmentViewModel_Factory.create(() -> manager, () -> resources, () -> preferences).get();
        assertSame(manager, login.getAuthenticateManager());
        assertSame(resources, login.getAppResources());
        assertSame(preferences, login.getUserPreferences());
        assertSame(preferences, StandardLoginFragmentViewModel_Factory.newInstance(manager, resources, preferences).getUserPreferences());

        Consent3SharedViewModel_Factory consent = Consent3SharedViewModel_Factory.create(() -> resources);
        // Two gets on one factory give two distinct view models even with the same resources.
        assertNotSame(consent.get(), consent.get());
        assertSame(resources, Consent3SharedViewModel_Factory.newInstance(resources).getAppResources());
    }
}
