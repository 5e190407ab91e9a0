/*
 * Declares the single method that sets injected fields on a LifecycleEventJobService.
 */
package com.elderex.client.notifications;

public interface LifecycleEventJobService_GeneratedInjector {
  void injectLifecycleEventJobService(LifecycleEventJobService lifecycleEventJobService);
}
