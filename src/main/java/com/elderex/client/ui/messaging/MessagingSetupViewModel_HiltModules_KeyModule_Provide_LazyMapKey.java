/*
 * Holds the class-name string that names the lazy map key for KeyModule's marker entry.
 */
package com.elderex.client.ui.messaging;

public final class MessagingSetupViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static MessagingSetupViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.messaging.MessagingSetupViewModel";
}
