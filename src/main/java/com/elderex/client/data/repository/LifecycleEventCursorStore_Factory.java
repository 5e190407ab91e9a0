/*
 * Builds LifecycleEventCursorStore objects from a single Context provider. get reads the provider
 * and passes the Context to newInstance, which calls the constructor.
 */
package com.elderex.client.data.repository;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LifecycleEventCursorStore_Factory implements Factory<LifecycleEventCursorStore> {
  private final Provider<Context> contextProvider;

  private LifecycleEventCursorStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LifecycleEventCursorStore get() {
    // No caching: every call constructs another store around the Context the provider returns.
    return newInstance(contextProvider.get());
  }

  public static LifecycleEventCursorStore_Factory create(Provider<Context> contextProvider) {
    return new LifecycleEventCursorStore_Factory(contextProvider);
  }

  public static LifecycleEventCursorStore newInstance(Context context) {
    return new LifecycleEventCursorStore(context);
  }
}
