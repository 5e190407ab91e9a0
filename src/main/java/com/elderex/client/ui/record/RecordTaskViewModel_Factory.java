/*
 * Builds RecordTaskViewModel instances from five providers: the audio recorder, the REST API
 * client, the chat repository, the profile manager and the pending-share store. create() captures
 * the providers once. Each get() resolves all five and passes them to newInstance, which forwards
 * them to the constructor in that same order.
 */
package com.elderex.client.ui.record;

import com.elderex.client.data.audio.AudioRecorder;
import com.elderex.client.data.network.HermesRestApi;
import com.elderex.client.data.repository.ChatRepository;
import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.share.PendingShareStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RecordTaskViewModel_Factory implements Factory<RecordTaskViewModel> {
  private final Provider<AudioRecorder> recorderProvider;

  private final Provider<HermesRestApi> apiProvider;

  private final Provider<ChatRepository> chatProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<PendingShareStore> pendingShareStoreProvider;

  private RecordTaskViewModel_Factory(Provider<AudioRecorder> recorderProvider,
      Provider<HermesRestApi> apiProvider, Provider<ChatRepository> chatProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<PendingShareStore> pendingShareStoreProvider) {
    this.recorderProvider = recorderProvider;
    this.apiProvider = apiProvider;
    this.chatProvider = chatProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.pendingShareStoreProvider = pendingShareStoreProvider;
  }

  @Override
  public RecordTaskViewModel get() {
    // The providers are resolved left to right on every call. A provider that throws stops
    // construction before the later dependencies are requested. Each new view model gets whatever
    // instances the providers return at that moment.
    return newInstance(recorderProvider.get(), apiProvider.get(), chatProvider.get(), profileManagerProvider.get(), pendingShareStoreProvider.get());
  }

  public static RecordTaskViewModel_Factory create(Provider<AudioRecorder> recorderProvider,
      Provider<HermesRestApi> apiProvider, Provider<ChatRepository> chatProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<PendingShareStore> pendingShareStoreProvider) {
    return new RecordTaskViewModel_Factory(recorderProvider, apiProvider, chatProvider, profileManagerProvider, pendingShareStoreProvider);
  }

  /**
   * Calling this directly skips the providers, so the caller supplies the recorder, API, chat
   * repository, profile manager and share store itself, in exactly this order.
   */
  public static RecordTaskViewModel newInstance(AudioRecorder recorder, HermesRestApi api,
      ChatRepository chat, ProfileManager profileManager, PendingShareStore pendingShareStore) {
    return new RecordTaskViewModel(recorder, api, chat, profileManager, pendingShareStore);
  }
}
