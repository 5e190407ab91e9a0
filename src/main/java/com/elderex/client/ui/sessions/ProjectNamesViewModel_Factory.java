/*
 * Supplies ProjectNamesViewModel instances for Dagger. create keeps three providers, for the
 * project catalog, the profile manager and the project preferences. get asks each in that order
 * and builds a new view model through newInstance, which also serves callers that already hold the
 * three objects.
 */
package com.elderex.client.ui.sessions;

import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.ProjectCatalog;
import com.elderex.client.data.repository.ProjectPrefsStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProjectNamesViewModel_Factory implements Factory<ProjectNamesViewModel> {
  private final Provider<ProjectCatalog> catalogProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<ProjectPrefsStore> projectPrefsProvider;

  /**
   * Private, so instances come only from create; this body stores the providers without calling
   * any of them.
   */
  private ProjectNamesViewModel_Factory(Provider<ProjectCatalog> catalogProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<ProjectPrefsStore> projectPrefsProvider) {
    this.catalogProvider = catalogProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.projectPrefsProvider = projectPrefsProvider;
  }

  @Override
  public ProjectNamesViewModel get() {
    // The order must match newInstance: catalog, profile manager, project preferences. A provider
    // that throws stops the later ones from being called.
    return newInstance(catalogProvider.get(), profileManagerProvider.get(), projectPrefsProvider.get());
  }

  public static ProjectNamesViewModel_Factory create(Provider<ProjectCatalog> catalogProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<ProjectPrefsStore> projectPrefsProvider) {
    return new ProjectNamesViewModel_Factory(catalogProvider, profileManagerProvider, projectPrefsProvider);
  }

  public static ProjectNamesViewModel newInstance(ProjectCatalog catalog,
      ProfileManager profileManager, ProjectPrefsStore projectPrefs) {
    return new ProjectNamesViewModel(catalog, profileManager, projectPrefs);
  }
}
