package com.elderex.client.ui.sessions;

/**
 * Information about the LazyClassKey passed to dagger.multibindings.IntoMap.
 */
public final class ProjectNamesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * The LazyClassKey's value property is defined in the @dagger.multibindings.IntoMap annotation on the static method:
   * <code>&#64;Provides &#64;IntoMap &#64;LazyClassKey(ProjectNamesViewModel.class) public static boolean provide();</code>
   */
  public static String lazyClassKeyName = "com.elderex.client.ui.sessions.ProjectNamesViewModel";

  /**
   * Typed with the keyed class.
   */
  @SuppressWarnings("unused")
  static ProjectNamesViewModel keepFieldType;
}
