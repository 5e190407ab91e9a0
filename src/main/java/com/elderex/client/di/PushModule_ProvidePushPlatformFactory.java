/*
 * Yields the PushPlatform for Dagger: get() resolves the Context provider and passes it through
 * the static providePushPlatform to PushModule, whose method constructs a FirebasePushPlatform
 * typed as the interface.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.notifications.push.PushPlatform;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * A null from the module method fails here instead of reaching consumers.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class PushModule_ProvidePushPlatformFactory implements Factory<PushPlatform> {
  private final Provider<Context> contextProvider;

  private PushModule_ProvidePushPlatformFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  // Each call constructs a new FirebasePushPlatform via the module; the factory caches none,
  // although PushModule scopes the binding as a singleton.
  @Override
  public PushPlatform get() {
    return providePushPlatform(contextProvider.get());
  }

  public static PushModule_ProvidePushPlatformFactory create(Provider<Context> contextProvider) {
    return new PushModule_ProvidePushPlatformFactory(contextProvider);
  }

  public static PushPlatform providePushPlatform(Context context) {
    return Preconditions.checkNotNullFromProvides(PushModule.INSTANCE.providePushPlatform(context));
  }
}
