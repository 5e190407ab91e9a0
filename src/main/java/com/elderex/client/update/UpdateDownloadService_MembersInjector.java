/*
 * Fills three fields of an UpdateDownloadService: the download engine, the settings store and the
 * ready notifier. injectMembers fetches one value from each provider and assigns it through a
 * matching static method, and callers can also invoke those methods one at a time with values they
 * already hold. create only stores the providers, and nothing is fetched until injectMembers runs.
 */
package com.elderex.client.update;

import com.elderex.client.data.repository.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class UpdateDownloadService_MembersInjector implements MembersInjector<UpdateDownloadService> {
  private final Provider<UpdateDownloadEngine> engineProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<UpdateReadyNotifier> readyProvider;

  private UpdateDownloadService_MembersInjector(Provider<UpdateDownloadEngine> engineProvider,
      Provider<SettingsStore> settingsProvider, Provider<UpdateReadyNotifier> readyProvider) {
    this.engineProvider = engineProvider;
    this.settingsProvider = settingsProvider;
    this.readyProvider = readyProvider;
  }

  @Override
  public void injectMembers(UpdateDownloadService instance) {
    // The fields are set one after another in this order, with each provider asked once per call.
    // A provider that throws therefore leaves the later fields unset.
    injectEngine(instance, engineProvider.get());
    injectSettings(instance, settingsProvider.get());
    injectReady(instance, readyProvider.get());
  }

  public static MembersInjector<UpdateDownloadService> create(
      Provider<UpdateDownloadEngine> engineProvider, Provider<SettingsStore> settingsProvider,
      Provider<UpdateReadyNotifier> readyProvider) {
    return new UpdateDownloadService_MembersInjector(engineProvider, settingsProvider, readyProvider);
  }

  public static void injectEngine(UpdateDownloadService instance, UpdateDownloadEngine engine) {
    instance.engine = engine;
  }

  public static void injectSettings(UpdateDownloadService instance, SettingsStore settings) {
    instance.settings = settings;
  }

  public static void injectReady(UpdateDownloadService instance, UpdateReadyNotifier ready) {
    instance.ready = ready;
  }
}
