/*
 * Declares one method that fills the injected fields of an ArtifactDownloadOpenActivity.
 */
package com.elderex.client.data.downloads;

public interface ArtifactDownloadOpenActivity_GeneratedInjector {
  void injectArtifactDownloadOpenActivity(ArtifactDownloadOpenActivity activity);
}
