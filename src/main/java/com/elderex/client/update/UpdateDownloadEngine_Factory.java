/*
 * Builds UpdateDownloadEngine instances for Dagger from three providers: an Android Context, an
 * OkHttp client and a kotlinx Json instance. get takes one value from each provider when it is
 * called and passes them in constructor order to newInstance, which creates a new engine every
 * time. create only wraps the providers and builds nothing.
 */
package com.elderex.client.update;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class UpdateDownloadEngine_Factory implements Factory<UpdateDownloadEngine> {
  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  private UpdateDownloadEngine_Factory(Provider<Context> contextProvider,
      Provider<OkHttpClient> clientProvider, Provider<Json> jsonProvider) {
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public UpdateDownloadEngine get() {
    // Arguments must stay in the order context, client, json to match the constructor.
    return newInstance(contextProvider.get(), clientProvider.get(), jsonProvider.get());
  }

  public static UpdateDownloadEngine_Factory create(Provider<Context> contextProvider,
      Provider<OkHttpClient> clientProvider, Provider<Json> jsonProvider) {
    return new UpdateDownloadEngine_Factory(contextProvider, clientProvider, jsonProvider);
  }

  public static UpdateDownloadEngine newInstance(Context context, OkHttpClient client, Json json) {
    return new UpdateDownloadEngine(context, client, json);
  }
}
