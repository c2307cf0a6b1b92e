/*
 * Fills the injectable fields of a MainActivity that has already been constructed. injectMembers
 * pulls one value from each stored Provider and hands it to a static inject method, which writes
 * the matching field directly. Those static methods can also be called on their own to set a
 * single field from a ready-made value without any Provider.
 */
package com.bridalio.safeq.bridalio_safeq;

import com.bridalio.safeq.bridalio_safeq.upload.state.UploadItemViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<UploadItemViewModelFactory> uploadItemViewModelFactoryProvider;

  private final Provider<IAppState> appStateProvider;

  public MainActivity_MembersInjector(
      Provider<UploadItemViewModelFactory> uploadItemViewModelFactoryProvider,
      Provider<IAppState> appStateProvider) {
    this.uploadItemViewModelFactoryProvider = uploadItemViewModelFactoryProvider;
    this.appStateProvider = appStateProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<UploadItemViewModelFactory> uploadItemViewModelFactoryProvider,
      Provider<IAppState> appStateProvider) {
    return new MainActivity_MembersInjector(uploadItemViewModelFactoryProvider, appStateProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Fields are set in a fixed order, the upload item factory first and the app state second.
    // Both providers are asked again on each injection, so repeated injection may assign different
    // instances.
    injectUploadItemViewModelFactory(instance, uploadItemViewModelFactoryProvider.get());
    injectAppState(instance, appStateProvider.get());
  }

  public static void injectUploadItemViewModelFactory(MainActivity instance,
      UploadItemViewModelFactory uploadItemViewModelFactory) {
    // Assigns the field directly rather than through a setter, so the activity's field must be
    // visible within the package for this class to compile.
    instance.uploadItemViewModelFactory = uploadItemViewModelFactory;
  }

  public static void injectAppState(MainActivity instance, IAppState appState) {
    instance.appState = appState;
  }
}
