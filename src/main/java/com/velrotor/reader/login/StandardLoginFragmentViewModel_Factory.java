/*
 * Builds StandardLoginFragmentViewModel instances for Dagger from three stored providers. Each
 * get() call asks every provider for a value, in constructor order, and hands the three values to
 * newInstance. create builds the same factory through a static method. newInstance builds a view
 * model directly when the dependencies are already resolved.
 */
package com.velrotor.reader.login;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.preferences.UserPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StandardLoginFragmentViewModel_Factory implements Factory<StandardLoginFragmentViewModel> {
  /**
   * Set once in the constructor and read on every get() call.
   */
  private final Provider<AuthenticateManager> authenticateManagerProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  public StandardLoginFragmentViewModel_Factory(Provider<AuthenticateManager> authenticateManagerProvider,
      Provider<AppResources> appResourcesProvider, Provider<UserPreferences> userPreferencesProvider) {
    this.authenticateManagerProvider = authenticateManagerProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public StandardLoginFragmentViewModel get() {
    // Providers are queried on each call and no view model is kept here, so each call returns a
    // new view model; whether its dependencies are shared depends on how each provider was bound.
    return newInstance(authenticateManagerProvider.get(), appResourcesProvider.get(), userPreferencesProvider.get());
  }

  public static StandardLoginFragmentViewModel_Factory create(
      Provider<AuthenticateManager> authenticateManagerProvider, Provider<AppResources> appResourcesProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    return new StandardLoginFragmentViewModel_Factory(authenticateManagerProvider, appResourcesProvider, userPreferencesProvider);
  }

  /**
   * Skips the providers entirely, so callers must pass already-built dependencies.
   */
  public static StandardLoginFragmentViewModel newInstance(AuthenticateManager authenticateManager,
      AppResources appResources, UserPreferences userPreferences) {
    return new StandardLoginFragmentViewModel(authenticateManager, appResources, userPreferences);
  }
}
