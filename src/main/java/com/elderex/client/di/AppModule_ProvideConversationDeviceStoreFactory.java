/*
 * Exposes a ConversationDeviceStore derived from an EncryptedCredentialStore. get() pulls the
 * encrypted store, and the module method builds the device store from it; a null result is
 * rejected.
 */
package com.elderex.client.di;

import com.elderex.client.data.auth.ConversationDeviceStore;
import com.elderex.client.data.auth.EncryptedCredentialStore;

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
public final class AppModule_ProvideConversationDeviceStoreFactory implements Factory<ConversationDeviceStore> {
  // The credential store factory takes the same encrypted store type, so the two stores can share
  // one backing store if their providers return the same instance.
  private final Provider<EncryptedCredentialStore> storeProvider;

  private AppModule_ProvideConversationDeviceStoreFactory(Provider<EncryptedCredentialStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public ConversationDeviceStore get() {
    return provideConversationDeviceStore(storeProvider.get());
  }

  public static AppModule_ProvideConversationDeviceStoreFactory create(Provider<EncryptedCredentialStore> storeProvider) {
    return new AppModule_ProvideConversationDeviceStoreFactory(storeProvider);
  }

  // Direct entry for callers that already hold an encrypted store.
  public static ConversationDeviceStore provideConversationDeviceStore(EncryptedCredentialStore store) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideConversationDeviceStore(store));
  }
}
