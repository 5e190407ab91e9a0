/*
 * Builds a VideoCacheViewModel for Dagger by taking one ArtifactRangeRepository from its provider
 * and passing it to the constructor, so each get call yields a new view model.
 */
package com.elderex.client.ui.settings;

import com.elderex.client.data.video.ArtifactRangeRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VideoCacheViewModel_Factory implements Factory<VideoCacheViewModel> {
  private final Provider<ArtifactRangeRepository> rangesProvider;

  private VideoCacheViewModel_Factory(Provider<ArtifactRangeRepository> rangesProvider) {
    this.rangesProvider = rangesProvider;
  }

  @Override
  public VideoCacheViewModel get() {
    // The repository is fetched on each call rather than when the factory is built, so the
    // provider's scoping decides whether repeated view models share one repository.
    return newInstance(rangesProvider.get());
  }

  public static VideoCacheViewModel_Factory create(
      Provider<ArtifactRangeRepository> rangesProvider) {
    return new VideoCacheViewModel_Factory(rangesProvider);
  }

  public static VideoCacheViewModel newInstance(ArtifactRangeRepository ranges) {
    return new VideoCacheViewModel(ranges);
  }
}
