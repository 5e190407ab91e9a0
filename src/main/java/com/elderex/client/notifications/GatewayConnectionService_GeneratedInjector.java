/*
 * Declares the single method that sets injected fields on a GatewayConnectionService.
 */
package com.elderex.client.notifications;

public interface GatewayConnectionService_GeneratedInjector {
  void injectGatewayConnectionService(GatewayConnectionService gatewayConnectionService);
}
