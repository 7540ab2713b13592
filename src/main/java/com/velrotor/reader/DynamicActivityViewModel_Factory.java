/*
 * Dagger Factory that builds DynamicActivityViewModel. It keeps two providers, and each get() asks
 * both for an AudioPlayerManager and an AudioPlayerHelper. These go, in that order, to the view
 * model's constructor through newInstance. Whether instances are shared therefore depends on the
 * providers' own scoping. create wraps the constructor for callers that hold providers.
 * newInstance serves callers that already have the resolved dependencies.
 */
package com.velrotor.reader;

import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DynamicActivityViewModel_Factory implements Factory<DynamicActivityViewModel> {
  private final Provider<AudioPlayerManager> audioPlayerManagerProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  public DynamicActivityViewModel_Factory(Provider<AudioPlayerManager> audioPlayerManagerProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider) {
    this.audioPlayerManagerProvider = audioPlayerManagerProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
  }

  @Override
  public DynamicActivityViewModel get() {
    // The providers are queried on every call, not once at construction.
    return newInstance(audioPlayerManagerProvider.get(), audioPlayerHelperProvider.get());
  }

  public static DynamicActivityViewModel_Factory create(
      Provider<AudioPlayerManager> audioPlayerManagerProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider) {
    return new DynamicActivityViewModel_Factory(audioPlayerManagerProvider, audioPlayerHelperProvider);
  }

  public static DynamicActivityViewModel newInstance(AudioPlayerManager audioPlayerManager,
      AudioPlayerHelper audioPlayerHelper) {
    return new DynamicActivityViewModel(audioPlayerManager, audioPlayerHelper);
  }
}
