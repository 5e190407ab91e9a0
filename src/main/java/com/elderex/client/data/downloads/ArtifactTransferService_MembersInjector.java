/*
 * Fills an ArtifactTransferService's downloads field with an ArtifactDownloadManager and its
 * settings field with a SettingsStore. The two providers are held from create onward and read on
 * every injectMembers call. Each value is written through a static helper that callers may also
 * use alone.
 */
package com.elderex.client.data.downloads;

import com.elderex.client.data.repository.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ArtifactTransferService_MembersInjector implements MembersInjector<ArtifactTransferService> {
  private final Provider<ArtifactDownloadManager> downloadsProvider;

  private final Provider<SettingsStore> settingsProvider;

  private ArtifactTransferService_MembersInjector(
      Provider<ArtifactDownloadManager> downloadsProvider,
      Provider<SettingsStore> settingsProvider) {
    this.downloadsProvider = downloadsProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public void injectMembers(ArtifactTransferService instance) {
    // Order is fixed: downloads first, then settings, so a failure from the settings provider
    // leaves a half-filled service.
    injectDownloads(instance, downloadsProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  public static MembersInjector<ArtifactTransferService> create(
      Provider<ArtifactDownloadManager> downloadsProvider,
      Provider<SettingsStore> settingsProvider) {
    return new ArtifactTransferService_MembersInjector(downloadsProvider, settingsProvider);
  }

  public static void injectDownloads(ArtifactTransferService instance,
      ArtifactDownloadManager downloads) {
    instance.downloads = downloads;
  }

  public static void injectSettings(ArtifactTransferService instance, SettingsStore settings) {
    // No check or copy: the reference passed in becomes the service's settings field as is, null
    // included.
    instance.settings = settings;
  }
}
