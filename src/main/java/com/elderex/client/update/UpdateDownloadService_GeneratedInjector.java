/*
 * Declares the entry point that fills an UpdateDownloadService's injected members.
 */
package com.elderex.client.update;

public interface UpdateDownloadService_GeneratedInjector {
  void injectUpdateDownloadService(UpdateDownloadService updateDownloadService);
}
