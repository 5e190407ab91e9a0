/*
 * Builds ModelsViewModel instances for Dagger from six providers. The static create method
 * captures the providers. Each get call resolves all six and passes the values to newInstance,
 * which calls the view model's constructor with the same arguments in the same order.
 */
package com.elderex.client.ui.models;

import com.elderex.client.data.repository.ConfigRepository;
import com.elderex.client.data.repository.ModelCatalogStore;
import com.elderex.client.data.repository.ModelFavoritesStore;
import com.elderex.client.data.repository.ModelRepository;
import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.ReasoningPresetStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ModelsViewModel_Factory implements Factory<ModelsViewModel> {
  private final Provider<ModelRepository> modelsProvider;

  private final Provider<ModelFavoritesStore> favoritesStoreProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<ConfigRepository> configRepoProvider;

  private final Provider<ModelCatalogStore> catalogStoreProvider;

  private final Provider<ReasoningPresetStore> reasoningPresetsProvider;

  /**
   * Private, so instances come only through create, which takes the providers in exactly this
   * order.
   */
  private ModelsViewModel_Factory(Provider<ModelRepository> modelsProvider,
      Provider<ModelFavoritesStore> favoritesStoreProvider,
      Provider<ProfileManager> profileManagerProvider, Provider<ConfigRepository> configRepoProvider,
      Provider<ModelCatalogStore> catalogStoreProvider,
      Provider<ReasoningPresetStore> reasoningPresetsProvider) {
    this.modelsProvider = modelsProvider;
    this.favoritesStoreProvider = favoritesStoreProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.configRepoProvider = configRepoProvider;
    this.catalogStoreProvider = catalogStoreProvider;
    this.reasoningPresetsProvider = reasoningPresetsProvider;
  }

  @Override
  public ModelsViewModel get() {
    // Every get call reads all six providers, so a failure in any one provider aborts construction
    // of the view model. Arguments are positional; the six types all differ, so swapping two would
    // fail to compile, yet the sequence must still match newInstance's parameters.
    return newInstance(modelsProvider.get(), favoritesStoreProvider.get(), profileManagerProvider.get(), configRepoProvider.get(), catalogStoreProvider.get(), reasoningPresetsProvider.get());
  }

  /**
   * Only stores the providers; nothing is resolved until get is called.
   */
  public static ModelsViewModel_Factory create(Provider<ModelRepository> modelsProvider,
      Provider<ModelFavoritesStore> favoritesStoreProvider,
      Provider<ProfileManager> profileManagerProvider, Provider<ConfigRepository> configRepoProvider,
      Provider<ModelCatalogStore> catalogStoreProvider,
      Provider<ReasoningPresetStore> reasoningPresetsProvider) {
    return new ModelsViewModel_Factory(modelsProvider, favoritesStoreProvider, profileManagerProvider, configRepoProvider, catalogStoreProvider, reasoningPresetsProvider);
  }

  /**
   * Usable without Dagger: pass six already built dependencies to get a view model directly, for
   * example in a test.
   */
  public static ModelsViewModel newInstance(ModelRepository models,
      ModelFavoritesStore favoritesStore, ProfileManager profileManager,
      ConfigRepository configRepo, ModelCatalogStore catalogStore,
      ReasoningPresetStore reasoningPresets) {
    return new ModelsViewModel(models, favoritesStore, profileManager, configRepo, catalogStore, reasoningPresets);
  }
}
