/*
 * Owns the process-wide SingletonC. A supplier builds it with the application as context,
 * ApplicationComponentManager holds it, and onCreate injects HermesApp's fields through it once
 * before Application.onCreate runs.
 */
package com.elderex.client;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base that HermesApp extends: builds the singleton component on first use and fills the
 * application's fields before its onCreate body runs.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public abstract class Hilt_HermesApp extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  // ApplicationComponentManager calls this supplier on the first generatedComponent() call and
  // keeps the result, so every later caller gets the same SingletonC.
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerHermesApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_HermesApp.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection runs before super.onCreate, so HermesApp's fields are already set when its own
    // onCreate continues past its super call.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    // The flag turns any second call of hiltInternalInject into a no-op, so fields are filled
    // exactly once.
    if (!injected) {
      injected = true;
      ((HermesApp_GeneratedInjector) generatedComponent()).injectHermesApp(UnsafeCasts.<HermesApp>unsafeCast(this));
    }
  }
}
