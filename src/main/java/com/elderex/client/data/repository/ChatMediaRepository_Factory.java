/*
 * Builds ChatMediaRepository objects from a Context and a HermesRestApi. create keeps the two
 * providers. get reads both and passes them to newInstance, which calls the constructor with
 * context first.
 */
package com.elderex.client.data.repository;

import android.content.Context;

import com.elderex.client.data.network.HermesRestApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChatMediaRepository_Factory implements Factory<ChatMediaRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<HermesRestApi> restProvider;

  private ChatMediaRepository_Factory(Provider<Context> contextProvider,
      Provider<HermesRestApi> restProvider) {
    this.contextProvider = contextProvider;
    this.restProvider = restProvider;
  }

  @Override
  public ChatMediaRepository get() {
    // A new repository on each call; the factory holds only providers, never a built repository.
    return newInstance(contextProvider.get(), restProvider.get());
  }

  public static ChatMediaRepository_Factory create(Provider<Context> contextProvider,
      Provider<HermesRestApi> restProvider) {
    return new ChatMediaRepository_Factory(contextProvider, restProvider);
  }

  public static ChatMediaRepository newInstance(Context context, HermesRestApi rest) {
    return new ChatMediaRepository(context, rest);
  }
}
