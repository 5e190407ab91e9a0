/*
 * Produces a FeedbackReporter from a Context: each get() resolves the Context provider and hands
 * it to provideFeedbackReporter, which delegates to AppModule.INSTANCE.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.feedback.FeedbackReporter;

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
public final class AppModule_ProvideFeedbackReporterFactory implements Factory<FeedbackReporter> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideFeedbackReporterFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FeedbackReporter get() {
    return provideFeedbackReporter(contextProvider.get());
  }

  public static AppModule_ProvideFeedbackReporterFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideFeedbackReporterFactory(contextProvider);
  }

  // Static, so a caller holding a Context can build the reporter without the factory; a null from
  // AppModule raises NullPointerException instead of being returned.
  public static FeedbackReporter provideFeedbackReporter(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFeedbackReporter(context));
  }
}
