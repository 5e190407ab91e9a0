package com.elderex.client.ui.profiles;

/**
 * Information about the LazyClassKey passed to dagger.multibindings.IntoMap.
 */
public final class ProfileEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * The LazyClassKey's value property is defined in the @dagger.multibindings.IntoMap annotation on the binds method:
   * <code>&#64;Binds &#64;IntoMap &#64;LazyClassKey(ProfileEditViewModel.class) public abstract ViewModel binds(ProfileEditViewModel vm);</code>
   */
  public static String lazyClassKeyName = "com.elderex.client.ui.profiles.ProfileEditViewModel";

  /**
   * Typed with the keyed class.
   */
  @SuppressWarnings("unused")
  static ProfileEditViewModel keepFieldType;
}
