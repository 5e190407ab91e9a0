/*
 * Produces ForegroundRecoveryCoordinator instances, which need no dependencies.
 */
package com.elderex.client.ui.startup;

import dagger.internal.Factory;

public final class ForegroundRecoveryCoordinator_Factory implements Factory<ForegroundRecoveryCoordinator> {
  @Override
  public ForegroundRecoveryCoordinator get() {
    // Each get builds a new coordinator; only the factory is shared.
    return newInstance();
  }

  public static ForegroundRecoveryCoordinator_Factory create() {
    // The holder class is initialized on first use, so the JVM builds the single factory lazily
    // and thread-safely.
    return InstanceHolder.INSTANCE;
  }

  public static ForegroundRecoveryCoordinator newInstance() {
    return new ForegroundRecoveryCoordinator();
  }

  private static final class InstanceHolder {
    static final ForegroundRecoveryCoordinator_Factory INSTANCE = new ForegroundRecoveryCoordinator_Factory();
  }
}
