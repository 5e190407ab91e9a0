/*
 * Builds PendingShareStore objects with no arguments, through one shared factory object.
 */
package com.elderex.client.share;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class PendingShareStore_Factory implements Factory<PendingShareStore> {
  @Override
  public PendingShareStore get() {
    // Every get builds a new PendingShareStore; only the factory is shared.
    return newInstance();
  }

  public static PendingShareStore_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PendingShareStore newInstance() {
    return new PendingShareStore();
  }

  // INSTANCE is created when create first touches this holder, and class initialization runs that
  // once.
  private static final class InstanceHolder {
    @SuppressWarnings("nullness:initialization.static.field.uninitialized")
    static final PendingShareStore_Factory INSTANCE = new PendingShareStore_Factory();
  }
}
