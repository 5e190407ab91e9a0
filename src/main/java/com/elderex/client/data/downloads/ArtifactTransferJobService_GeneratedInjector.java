/*
 * Declares one method that fills the injected fields of an ArtifactTransferJobService.
 */
package com.elderex.client.data.downloads;

public interface ArtifactTransferJobService_GeneratedInjector {
  void injectArtifactTransferJobService(ArtifactTransferJobService service);
}
