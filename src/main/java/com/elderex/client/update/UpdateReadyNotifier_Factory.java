/*
 * Creates UpdateReadyNotifier objects for Dagger from a notifier provider and a language provider.
 * create keeps both providers unresolved. Each get call resolves them in the constructor's order
 * and passes them to newInstance.
 */
package com.elderex.client.update;

import com.elderex.client.notifications.HermesNotifier;
import com.elderex.client.ui.localization.AppLanguageProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UpdateReadyNotifier_Factory implements Factory<UpdateReadyNotifier> {
  private final Provider<HermesNotifier> notifierProvider;

  private final Provider<AppLanguageProvider> languagesProvider;

  private UpdateReadyNotifier_Factory(Provider<HermesNotifier> notifierProvider,
      Provider<AppLanguageProvider> languagesProvider) {
    this.notifierProvider = notifierProvider;
    this.languagesProvider = languagesProvider;
  }

  @Override
  public UpdateReadyNotifier get() {
    return newInstance(notifierProvider.get(), languagesProvider.get());
  }

  public static UpdateReadyNotifier_Factory create(Provider<HermesNotifier> notifierProvider,
      Provider<AppLanguageProvider> languagesProvider) {
    return new UpdateReadyNotifier_Factory(notifierProvider, languagesProvider);
  }

  /**
   * Bypasses the providers completely, so the caller must pass dependencies that are already
   * built.
   */
  public static UpdateReadyNotifier newInstance(HermesNotifier notifier,
      AppLanguageProvider languages) {
    return new UpdateReadyNotifier(notifier, languages);
  }
}
