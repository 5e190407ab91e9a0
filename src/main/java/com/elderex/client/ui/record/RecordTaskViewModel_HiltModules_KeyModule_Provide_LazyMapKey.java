/*
 * Gives the class name string used as the lazy key for KeyModule's boolean entry.
 */
package com.elderex.client.ui.record;

public final class RecordTaskViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static RecordTaskViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.record.RecordTaskViewModel";
}
