package com.elderex.client.ui.sessions;

/**
 * Information about the LazyClassKey passed to dagger.multibindings.IntoMap.
 */
public final class SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * The LazyClassKey's value property is defined in the @dagger.multibindings.IntoMap annotation on the binds method:
   * <code>&#64;Binds &#64;IntoMap &#64;LazyClassKey(SearchViewModel.class) public abstract ViewModel binds(SearchViewModel vm);</code>
   */
  public static String lazyClassKeyName = "com.elderex.client.ui.sessions.SearchViewModel";

  /**
   * Typed with the keyed class.
   */
  @SuppressWarnings("unused")
  static SearchViewModel keepFieldType;
}
