/*
 * Declares the single call that injects dependencies into a MainActivity instance.
 */
package com.elderex.client;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
