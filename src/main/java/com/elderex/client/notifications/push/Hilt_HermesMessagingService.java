/*
 * Gives the messaging service its injected fields by running injection in onCreate, before
 * FirebaseMessagingService's own onCreate. The component comes from a ServiceComponentManager
 * created lazily on first use and reused afterwards.
 */
package com.elderex.client.notifications.push;

import com.google.firebase.messaging.FirebaseMessagingService;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base that HermesMessagingService extends: fills its fields from a ServiceC in onCreate, before the subclass runs.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public abstract class Hilt_HermesMessagingService extends FirebaseMessagingService implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @CallSuper
  @Override
  public void onCreate() {
    // Injecting before super.onCreate means the fields are set before any base-class startup code
    // runs.
    inject();
    super.onCreate();
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // Double-checked locking on the volatile field creates the manager at most once, even with
    // concurrent callers.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    // The flag makes later calls to inject do nothing, so fields are filled only once.
    if (!injected) {
      injected = true;
      ((HermesMessagingService_GeneratedInjector) this.generatedComponent()).injectHermesMessagingService(UnsafeCasts.<HermesMessagingService>unsafeCast(this));
    }
  }
}
