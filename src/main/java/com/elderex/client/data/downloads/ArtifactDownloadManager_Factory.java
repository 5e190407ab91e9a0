/*
 * Builds ArtifactDownloadManager instances from a Context, a HermesRestApi and an
 * ArtifactRangeRepository. create stores one provider for each. Each get call takes one value from
 * every provider and passes the three to newInstance in constructor order. newInstance calls the
 * constructor directly, so it can also be used without a factory when the three dependencies are
 * already at hand.
 */
package com.elderex.client.data.downloads;

import android.content.Context;

import com.elderex.client.data.network.HermesRestApi;
import com.elderex.client.data.video.ArtifactRangeRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ArtifactDownloadManager_Factory implements Factory<ArtifactDownloadManager> {
  private final Provider<Context> contextProvider;

  private final Provider<HermesRestApi> restProvider;

  private final Provider<ArtifactRangeRepository> videoRangesProvider;

  private ArtifactDownloadManager_Factory(Provider<Context> contextProvider,
      Provider<HermesRestApi> restProvider, Provider<ArtifactRangeRepository> videoRangesProvider) {
    this.contextProvider = contextProvider;
    this.restProvider = restProvider;
    this.videoRangesProvider = videoRangesProvider;
  }

  @Override
  public ArtifactDownloadManager get() {
    // The factory keeps no instance: two get calls build two separate managers, and each pulls
    // fresh values from the three providers.
    return newInstance(contextProvider.get(), restProvider.get(), videoRangesProvider.get());
  }

  public static ArtifactDownloadManager_Factory create(Provider<Context> contextProvider,
      Provider<HermesRestApi> restProvider, Provider<ArtifactRangeRepository> videoRangesProvider) {
    return new ArtifactDownloadManager_Factory(contextProvider, restProvider, videoRangesProvider);
  }

  public static ArtifactDownloadManager newInstance(Context context, HermesRestApi rest,
      ArtifactRangeRepository videoRanges) {
    return new ArtifactDownloadManager(context, rest, videoRanges);
  }
}
