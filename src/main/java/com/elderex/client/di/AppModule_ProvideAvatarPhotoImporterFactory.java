/*
 * Produces an AvatarPhotoImporter from a Context and a ProfileIdentityStore. Both are drawn from
 * providers at get() time and passed to the module method, whose non-null result is returned. No
 * instance is cached here, so each get() asks the module again.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.media.AvatarPhotoImporter;
import com.elderex.client.data.repository.ProfileIdentityStore;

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
public final class AppModule_ProvideAvatarPhotoImporterFactory implements Factory<AvatarPhotoImporter> {
  private final Provider<Context> contextProvider;

  private final Provider<ProfileIdentityStore> identitiesProvider;

  private AppModule_ProvideAvatarPhotoImporterFactory(Provider<Context> contextProvider,
      Provider<ProfileIdentityStore> identitiesProvider) {
    this.contextProvider = contextProvider;
    this.identitiesProvider = identitiesProvider;
  }

  @Override
  public AvatarPhotoImporter get() {
    // Java evaluates arguments left to right, so the Context provider is queried before the
    // identity store provider.
    return provideAvatarPhotoImporter(contextProvider.get(), identitiesProvider.get());
  }

  public static AppModule_ProvideAvatarPhotoImporterFactory create(Provider<Context> contextProvider,
      Provider<ProfileIdentityStore> identitiesProvider) {
    return new AppModule_ProvideAvatarPhotoImporterFactory(contextProvider, identitiesProvider);
  }

  // Static so that callers already holding both dependencies can build an importer without a
  // factory instance.
  public static AvatarPhotoImporter provideAvatarPhotoImporter(Context context,
      ProfileIdentityStore identities) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAvatarPhotoImporter(context, identities));
  }
}
