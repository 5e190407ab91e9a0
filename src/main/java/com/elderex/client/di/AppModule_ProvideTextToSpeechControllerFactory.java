/*
 * Hands Dagger a TextToSpeechController built by AppModule's provideTextToSpeechController from a
 * Context that get() resolves at call time and passes through the static method, which callers
 * already holding a Context can use directly.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.tts.TextToSpeechController;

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
public final class AppModule_ProvideTextToSpeechControllerFactory implements Factory<TextToSpeechController> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideTextToSpeechControllerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  // Builds a fresh controller through the module method on each call; nothing is cached in the
  // factory, so a shared controller can only come from code around it.
  @Override
  public TextToSpeechController get() {
    return provideTextToSpeechController(contextProvider.get());
  }

  public static AppModule_ProvideTextToSpeechControllerFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideTextToSpeechControllerFactory(contextProvider);
  }

  public static TextToSpeechController provideTextToSpeechController(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTextToSpeechController(context));
  }
}
