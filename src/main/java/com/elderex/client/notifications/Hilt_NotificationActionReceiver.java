/*
 * Injects the receiver's fields from the application-level component reached through the Context
 * of the first onReceive. Receivers have no onCreate, so onReceive is the hook, and the subclass
 * must call super.onReceive before using its fields.
 */
package com.elderex.client.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base that NotificationActionReceiver extends: fills its fields from the singleton component on the first
 * onReceive, which the subclass must call through super.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public abstract class Hilt_NotificationActionReceiver extends BroadcastReceiver {
  private volatile boolean injected = false;

  private final Object injectedLock = new Object();

  @CallSuper
  @Override
  public void onReceive(Context context, Intent intent) {
    inject(context);
  }

  // Locked double-check on a volatile flag, since broadcasts may reach one receiver instance from
  // more than one thread.
  protected void inject(Context context) {
    if (!injected) {
      synchronized (injectedLock) {
        if (!injected) {
          ((NotificationActionReceiver_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context)).injectNotificationActionReceiver(UnsafeCasts.<NotificationActionReceiver>unsafeCast(this));
          // Set only after injection completes: a thread seeing true finds the fields filled, and
          // a failed injection leaves it false so the next onReceive retries.
          injected = true;
        }
      }
    }
  }
}
