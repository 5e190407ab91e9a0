/*
 * Builds NotificationMonitoringStrategyStore objects from a Context provider. get reads the
 * Context and passes it to newInstance, which calls the constructor directly.
 */
package com.elderex.client.data.repository;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationMonitoringStrategyStore_Factory implements Factory<NotificationMonitoringStrategyStore> {
  private final Provider<Context> contextProvider;

  private NotificationMonitoringStrategyStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationMonitoringStrategyStore get() {
    // Each call builds a separate store; the factory keeps only the provider.
    return newInstance(contextProvider.get());
  }

  public static NotificationMonitoringStrategyStore_Factory create(
      Provider<Context> contextProvider) {
    return new NotificationMonitoringStrategyStore_Factory(contextProvider);
  }

  public static NotificationMonitoringStrategyStore newInstance(Context context) {
    return new NotificationMonitoringStrategyStore(context);
  }
}
