/*
 * Same pair as the binds key, serving the KeyModule marker entry instead.
 */
package com.elderex.client.ui.chat;

public final class ChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ChatViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.chat.ChatViewModel";
}
