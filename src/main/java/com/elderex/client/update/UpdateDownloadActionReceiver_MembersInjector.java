/*
 * Fills the engine field of an UpdateDownloadActionReceiver from a provider. injectMembers fetches
 * the engine and passes it to the static injectEngine, which callers can also use directly with an
 * engine they already hold.
 */
package com.elderex.client.update;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class UpdateDownloadActionReceiver_MembersInjector implements MembersInjector<UpdateDownloadActionReceiver> {
  private final Provider<UpdateDownloadEngine> engineProvider;

  private UpdateDownloadActionReceiver_MembersInjector(
      Provider<UpdateDownloadEngine> engineProvider) {
    this.engineProvider = engineProvider;
  }

  @Override
  public void injectMembers(UpdateDownloadActionReceiver instance) {
    injectEngine(instance, engineProvider.get());
  }

  public static MembersInjector<UpdateDownloadActionReceiver> create(
      Provider<UpdateDownloadEngine> engineProvider) {
    return new UpdateDownloadActionReceiver_MembersInjector(engineProvider);
  }

  public static void injectEngine(UpdateDownloadActionReceiver instance,
      UpdateDownloadEngine engine) {
    // Writes the field directly, so the field must stay visible from this package.
    instance.engine = engine;
  }
}
