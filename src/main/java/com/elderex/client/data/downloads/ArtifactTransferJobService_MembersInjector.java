/*
 * Fills the downloads and settings fields of an ArtifactTransferJobService from two providers kept
 * since create. injectMembers sets downloads first, then settings, each through its own static
 * helper. Each call pulls new values, so repeated injection replaces both fields.
 */
package com.elderex.client.data.downloads;

import com.elderex.client.data.repository.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ArtifactTransferJobService_MembersInjector implements MembersInjector<ArtifactTransferJobService> {
  private final Provider<ArtifactDownloadManager> downloadsProvider;

  private final Provider<SettingsStore> settingsProvider;

  private ArtifactTransferJobService_MembersInjector(
      Provider<ArtifactDownloadManager> downloadsProvider,
      Provider<SettingsStore> settingsProvider) {
    this.downloadsProvider = downloadsProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public void injectMembers(ArtifactTransferJobService instance) {
    // Each provider's get runs once per injection. An exception from the first leaves both fields
    // unchanged, while one from the second leaves only downloads set.
    injectDownloads(instance, downloadsProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  public static MembersInjector<ArtifactTransferJobService> create(
      Provider<ArtifactDownloadManager> downloadsProvider,
      Provider<SettingsStore> settingsProvider) {
    return new ArtifactTransferJobService_MembersInjector(downloadsProvider, settingsProvider);
  }

  public static void injectDownloads(ArtifactTransferJobService instance,
      ArtifactDownloadManager downloads) {
    instance.downloads = downloads;
  }

  public static void injectSettings(ArtifactTransferJobService instance, SettingsStore settings) {
    // Writes the field directly, so settings needs package-level visibility or wider; a null
    // SettingsStore is stored as given.
    instance.settings = settings;
  }
}
