/*
 * Declares one method that fills the injected fields of an ArtifactDownloadActionReceiver.
 */
package com.elderex.client.data.downloads;

public interface ArtifactDownloadActionReceiver_GeneratedInjector {
  void injectArtifactDownloadActionReceiver(ArtifactDownloadActionReceiver broadcastReceiver);
}
