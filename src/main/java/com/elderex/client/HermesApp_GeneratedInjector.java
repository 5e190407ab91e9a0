package com.elderex.client;

/**
 * Entry point through which the singleton component fills the application's fields, since the
 * platform creates the application and constructor injection is unavailable.
 */
public interface HermesApp_GeneratedInjector {
  void injectHermesApp(HermesApp hermesApp);
}
