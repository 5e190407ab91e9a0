/*
 * Holds a ChatViewModel-typed field and the class name used as map key.
 */
package com.elderex.client.ui.chat;

public final class ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ChatViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.chat.ChatViewModel";
}
