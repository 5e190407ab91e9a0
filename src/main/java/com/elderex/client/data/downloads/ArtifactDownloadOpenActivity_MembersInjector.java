/*
 * Fills two fields of an ArtifactDownloadOpenActivity: downloads with an ArtifactDownloadManager
 * and settings with a SettingsStore. create stores both providers. injectMembers asks each
 * provider for a value and writes it through the matching static helper. The helpers can also be
 * called on their own to set a single field.
 */
package com.elderex.client.data.downloads;

import com.elderex.client.data.repository.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ArtifactDownloadOpenActivity_MembersInjector implements MembersInjector<ArtifactDownloadOpenActivity> {
  private final Provider<ArtifactDownloadManager> downloadsProvider;

  private final Provider<SettingsStore> settingsProvider;

  private ArtifactDownloadOpenActivity_MembersInjector(
      Provider<ArtifactDownloadManager> downloadsProvider,
      Provider<SettingsStore> settingsProvider) {
    this.downloadsProvider = downloadsProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public void injectMembers(ArtifactDownloadOpenActivity instance) {
    // Downloads is written before settings. If the settings provider throws, the activity is left
    // with downloads set and settings unset.
    injectDownloads(instance, downloadsProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  public static MembersInjector<ArtifactDownloadOpenActivity> create(
      Provider<ArtifactDownloadManager> downloadsProvider,
      Provider<SettingsStore> settingsProvider) {
    return new ArtifactDownloadOpenActivity_MembersInjector(downloadsProvider, settingsProvider);
  }

  public static void injectDownloads(ArtifactDownloadOpenActivity instance,
      ArtifactDownloadManager downloads) {
    // Direct assignment with no null check: whatever the caller passes, including null, replaces
    // the current value.
    instance.downloads = downloads;
  }

  public static void injectSettings(ArtifactDownloadOpenActivity instance,
      SettingsStore settings) {
    // Overwrites any earlier value, so calling injectMembers twice replaces both fields with fresh
    // provider results.
    instance.settings = settings;
  }
}
