/*
 * Declares the single call that fills a HermesMessagingService's injected fields.
 */
package com.elderex.client.notifications.push;

public interface HermesMessagingService_GeneratedInjector {
  void injectHermesMessagingService(HermesMessagingService hermesMessagingService);
}
