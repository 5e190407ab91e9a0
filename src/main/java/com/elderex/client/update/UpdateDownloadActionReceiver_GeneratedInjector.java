/*
 * Declares the entry point that fills an UpdateDownloadActionReceiver's injected members.
 */
package com.elderex.client.update;

public interface UpdateDownloadActionReceiver_GeneratedInjector {
  void injectUpdateDownloadActionReceiver(UpdateDownloadActionReceiver updateDownloadActionReceiver);
}
