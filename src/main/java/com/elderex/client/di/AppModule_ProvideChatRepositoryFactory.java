/*
 * Yields a ChatRepository wired to a HermesGatewayClient. get() fetches the client from its
 * provider and routes it through the static provideChatRepository, which calls AppModule.INSTANCE
 * and null-checks the repository.
 */
package com.elderex.client.di;

import com.elderex.client.data.network.HermesGatewayClient;
import com.elderex.client.data.repository.ChatRepository;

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
public final class AppModule_ProvideChatRepositoryFactory implements Factory<ChatRepository> {
  // Held and not resolved until get(); how long the client lives is decided by whoever supplies
  // this provider.
  private final Provider<HermesGatewayClient> clientProvider;

  private AppModule_ProvideChatRepositoryFactory(Provider<HermesGatewayClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public ChatRepository get() {
    return provideChatRepository(clientProvider.get());
  }

  public static AppModule_ProvideChatRepositoryFactory create(Provider<HermesGatewayClient> clientProvider) {
    return new AppModule_ProvideChatRepositoryFactory(clientProvider);
  }

  // Callable directly when a client is already at hand, which skips the provider.
  public static ChatRepository provideChatRepository(HermesGatewayClient client) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideChatRepository(client));
  }
}
