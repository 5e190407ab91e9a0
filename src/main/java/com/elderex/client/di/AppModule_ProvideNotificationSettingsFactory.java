/*
 * Provides NotificationSettings from a Context: create() stores the Context provider, and each
 * get() resolves it and calls provideNotificationSettings, which forwards to AppModule.INSTANCE.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.repository.NotificationSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class AppModule_ProvideNotificationSettingsFactory implements Factory<NotificationSettings> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideNotificationSettingsFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationSettings get() {
    return provideNotificationSettings(contextProvider.get());
  }

  public static AppModule_ProvideNotificationSettingsFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideNotificationSettingsFactory(contextProvider);
  }

  // Public and static, so NotificationSettings can be built from a Context without this factory; a
  // null from AppModule throws NullPointerException.
  public static NotificationSettings provideNotificationSettings(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideNotificationSettings(context));
  }
}
