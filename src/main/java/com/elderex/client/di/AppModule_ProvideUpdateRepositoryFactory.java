/*
 * Builds an UpdateRepositoryContract for Dagger from a Context, a kotlinx Json instance, an
 * OkHttpClient and an UpdateDownloadEngine. get() resolves the four providers in that order and
 * forwards them through the static provideUpdateRepository to AppModule's method of the same name,
 * which the null check wraps. The factory keeps no built repository, so each get() calls the
 * module method again.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.update.UpdateDownloadEngine;
import com.elderex.client.update.UpdateRepositoryContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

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
public final class AppModule_ProvideUpdateRepositoryFactory implements Factory<UpdateRepositoryContract> {
  private final Provider<Context> contextProvider;

  private final Provider<Json> jsonProvider;

  // The client comes in unqualified in this class; which OkHttpClient binding fills it is decided
  // by the graph, not here.
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<UpdateDownloadEngine> engineProvider;

  private AppModule_ProvideUpdateRepositoryFactory(Provider<Context> contextProvider,
      Provider<Json> jsonProvider, Provider<OkHttpClient> clientProvider,
      Provider<UpdateDownloadEngine> engineProvider) {
    this.contextProvider = contextProvider;
    this.jsonProvider = jsonProvider;
    this.clientProvider = clientProvider;
    this.engineProvider = engineProvider;
  }

  @Override
  public UpdateRepositoryContract get() {
    return provideUpdateRepository(contextProvider.get(), jsonProvider.get(), clientProvider.get(), engineProvider.get());
  }

  public static AppModule_ProvideUpdateRepositoryFactory create(Provider<Context> contextProvider,
      Provider<Json> jsonProvider, Provider<OkHttpClient> clientProvider,
      Provider<UpdateDownloadEngine> engineProvider) {
    return new AppModule_ProvideUpdateRepositoryFactory(contextProvider, jsonProvider, clientProvider, engineProvider);
  }

  // Returns the interface type, so consumers see only UpdateRepositoryContract whatever class the
  // module method builds.
  public static UpdateRepositoryContract provideUpdateRepository(Context context, Json json,
      OkHttpClient client, UpdateDownloadEngine engine) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideUpdateRepository(context, json, client, engine));
  }
}
