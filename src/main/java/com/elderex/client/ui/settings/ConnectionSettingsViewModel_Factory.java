/*
 * Builds ConnectionSettingsViewModel instances from eight injected providers. create() stores the
 * providers. Each get() asks every provider for a value at that moment, in declaration order, and
 * passes the results to newInstance() and from there to the view model's constructor.
 */
package com.elderex.client.ui.settings;

import com.elderex.client.data.auth.CredentialStore;
import com.elderex.client.data.network.GatedAuth;
import com.elderex.client.data.network.HermesRestApi;
import com.elderex.client.data.repository.ChatRepository;
import com.elderex.client.data.repository.DraftStore;
import com.elderex.client.data.repository.SessionPhaseStore;
import com.elderex.client.data.repository.TranscriptStore;
import com.elderex.client.data.repository.UnsentStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Can be used anywhere a Provider of ConnectionSettingsViewModel is expected.
 */
public final class ConnectionSettingsViewModel_Factory implements Factory<ConnectionSettingsViewModel> {
  private final Provider<CredentialStore> storeProvider;

  private final Provider<HermesRestApi> restProvider;

  private final Provider<ChatRepository> chatProvider;

  private final Provider<GatedAuth> gatedAuthProvider;

  private final Provider<TranscriptStore> transcriptsProvider;

  private final Provider<SessionPhaseStore> phasesProvider;

  private final Provider<DraftStore> draftsProvider;

  private final Provider<UnsentStore> unsentProvider;

  /**
   * Private, so factories come only from create(). The providers are stored without a null check,
   * so a null one fails only when get() calls it.
   */
  private ConnectionSettingsViewModel_Factory(Provider<CredentialStore> storeProvider,
      Provider<HermesRestApi> restProvider, Provider<ChatRepository> chatProvider,
      Provider<GatedAuth> gatedAuthProvider, Provider<TranscriptStore> transcriptsProvider,
      Provider<SessionPhaseStore> phasesProvider, Provider<DraftStore> draftsProvider,
      Provider<UnsentStore> unsentProvider) {
    this.storeProvider = storeProvider;
    this.restProvider = restProvider;
    this.chatProvider = chatProvider;
    this.gatedAuthProvider = gatedAuthProvider;
    this.transcriptsProvider = transcriptsProvider;
    this.phasesProvider = phasesProvider;
    this.draftsProvider = draftsProvider;
    this.unsentProvider = unsentProvider;
  }

  @Override
  public ConnectionSettingsViewModel get() {
    // Each call builds a new view model. The argument order must line up with newInstance() and,
    // through it, with the constructor's parameter list.
    return newInstance(storeProvider.get(), restProvider.get(), chatProvider.get(), gatedAuthProvider.get(), transcriptsProvider.get(), phasesProvider.get(), draftsProvider.get(), unsentProvider.get());
  }

  /**
   * Returns a fresh factory on each call; nothing is cached between calls.
   */
  public static ConnectionSettingsViewModel_Factory create(Provider<CredentialStore> storeProvider,
      Provider<HermesRestApi> restProvider, Provider<ChatRepository> chatProvider,
      Provider<GatedAuth> gatedAuthProvider, Provider<TranscriptStore> transcriptsProvider,
      Provider<SessionPhaseStore> phasesProvider, Provider<DraftStore> draftsProvider,
      Provider<UnsentStore> unsentProvider) {
    return new ConnectionSettingsViewModel_Factory(storeProvider, restProvider, chatProvider, gatedAuthProvider, transcriptsProvider, phasesProvider, draftsProvider, unsentProvider);
  }

  /**
   * Lets a caller that already holds the eight dependencies build the view model without
   * providers. get() uses this same path.
   */
  public static ConnectionSettingsViewModel newInstance(CredentialStore store, HermesRestApi rest,
      ChatRepository chat, GatedAuth gatedAuth, TranscriptStore transcripts,
      SessionPhaseStore phases, DraftStore drafts, UnsentStore unsent) {
    return new ConnectionSettingsViewModel(store, rest, chat, gatedAuth, transcripts, phases, drafts, unsent);
  }
}
