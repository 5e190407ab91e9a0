package com.elderex.client.ui.profiles;

/**
 * Information about the LazyClassKey passed to dagger.multibindings.IntoMap.
 */
public final class ProfilePickerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * The LazyClassKey's value property is defined in the @dagger.multibindings.IntoMap annotation on the binds method:
   * <code>&#64;Binds &#64;IntoMap &#64;LazyClassKey(ProfilePickerViewModel.class) public abstract ViewModel binds(ProfilePickerViewModel vm);</code>
   */
  public static String lazyClassKeyName = "com.elderex.client.ui.profiles.ProfilePickerViewModel";

  /**
   * Typed with the keyed class.
   */
  @SuppressWarnings("unused")
  static ProfilePickerViewModel keepFieldType;
}
