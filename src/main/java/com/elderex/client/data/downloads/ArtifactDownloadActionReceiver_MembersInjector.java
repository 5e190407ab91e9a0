/*
 * Fills the downloads field of an ArtifactDownloadActionReceiver. create wraps a provider of
 * ArtifactDownloadManager. injectMembers asks that provider for a manager and hands it to
 * injectDownloads, which writes the field.
 */
package com.elderex.client.data.downloads;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ArtifactDownloadActionReceiver_MembersInjector implements MembersInjector<ArtifactDownloadActionReceiver> {
  private final Provider<ArtifactDownloadManager> downloadsProvider;

  private ArtifactDownloadActionReceiver_MembersInjector(
      Provider<ArtifactDownloadManager> downloadsProvider) {
    this.downloadsProvider = downloadsProvider;
  }

  @Override
  public void injectMembers(ArtifactDownloadActionReceiver instance) {
    // The provider is queried on every call, so one manager per receiver unless the provider
    // itself returns a shared one.
    injectDownloads(instance, downloadsProvider.get());
  }

  public static MembersInjector<ArtifactDownloadActionReceiver> create(
      Provider<ArtifactDownloadManager> downloadsProvider) {
    return new ArtifactDownloadActionReceiver_MembersInjector(downloadsProvider);
  }

  public static void injectDownloads(ArtifactDownloadActionReceiver instance,
      ArtifactDownloadManager downloads) {
    // Plain field assignment: the downloads field must be reachable from this package, and a null
    // manager is stored unchanged.
    instance.downloads = downloads;
  }
}
