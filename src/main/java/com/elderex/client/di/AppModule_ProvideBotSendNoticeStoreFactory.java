/*
 * Creates a BotSendNoticeStore from a Context. get() reads the context provider, then the static
 * provideBotSendNoticeStore asks AppModule.INSTANCE for the store and rejects a null result.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.repository.BotSendNoticeStore;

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
public final class AppModule_ProvideBotSendNoticeStoreFactory implements Factory<BotSendNoticeStore> {
  private final Provider<Context> contextProvider;

  // Private, so instances come only through create(), which keeps construction in one place.
  private AppModule_ProvideBotSendNoticeStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BotSendNoticeStore get() {
    // A fresh module call happens on every get(), and nothing here memoizes the store.
    return provideBotSendNoticeStore(contextProvider.get());
  }

  public static AppModule_ProvideBotSendNoticeStoreFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideBotSendNoticeStoreFactory(contextProvider);
  }

  public static BotSendNoticeStore provideBotSendNoticeStore(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideBotSendNoticeStore(context));
  }
}
