package com.elderex.client.ui.profiles;

/**
 * Information about the LazyClassKey passed to dagger.multibindings.IntoMap.
 */
public final class ProfilePickerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * The LazyClassKey's value property is defined in the @dagger.multibindings.IntoMap annotation on the static method:
   * <code>&#64;Provides &#64;IntoMap &#64;LazyClassKey(ProfilePickerViewModel.class) public static boolean provide();</code>
   */
  public static String lazyClassKeyName = "com.elderex.client.ui.profiles.ProfilePickerViewModel";

  /**
   * Typed with the keyed class.
   */
  @SuppressWarnings("unused")
  static ProfilePickerViewModel keepFieldType;
}
