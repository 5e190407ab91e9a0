/*
 * Assembles a ProjectCatalog from four collaborators: projects, sessions, profiles and project
 * preferences. Each get() resolves all four providers in that order and passes them to the module
 * method, whose result is null-checked before return. Nothing is cached, so every call asks the
 * module again. A failure in any provider aborts the call before the module method runs.
 */
package com.elderex.client.di;

import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.ProjectCatalog;
import com.elderex.client.data.repository.ProjectPrefsStore;
import com.elderex.client.data.repository.ProjectsRepository;
import com.elderex.client.data.repository.SessionRepository;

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
public final class AppModule_ProvideProjectCatalogFactory implements Factory<ProjectCatalog> {
  private final Provider<ProjectsRepository> projectsProvider;

  private final Provider<SessionRepository> sessionsProvider;

  private final Provider<ProfileManager> profilesProvider;

  private final Provider<ProjectPrefsStore> prefsProvider;

  // The four providers have distinct types, so a reordering of parameters is caught by the
  // compiler rather than silently miswiring.
  private AppModule_ProvideProjectCatalogFactory(Provider<ProjectsRepository> projectsProvider,
      Provider<SessionRepository> sessionsProvider, Provider<ProfileManager> profilesProvider,
      Provider<ProjectPrefsStore> prefsProvider) {
    this.projectsProvider = projectsProvider;
    this.sessionsProvider = sessionsProvider;
    this.profilesProvider = profilesProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public ProjectCatalog get() {
    // Arguments are evaluated left to right, so projects are fetched first and preferences last.
    return provideProjectCatalog(projectsProvider.get(), sessionsProvider.get(), profilesProvider.get(), prefsProvider.get());
  }

  public static AppModule_ProvideProjectCatalogFactory create(Provider<ProjectsRepository> projectsProvider,
      Provider<SessionRepository> sessionsProvider, Provider<ProfileManager> profilesProvider,
      Provider<ProjectPrefsStore> prefsProvider) {
    return new AppModule_ProvideProjectCatalogFactory(projectsProvider, sessionsProvider, profilesProvider, prefsProvider);
  }

  // Static form for callers already holding all four dependencies.
  public static ProjectCatalog provideProjectCatalog(ProjectsRepository projects,
      SessionRepository sessions, ProfileManager profiles, ProjectPrefsStore prefs) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideProjectCatalog(projects, sessions, profiles, prefs));
  }
}
