/*
 * Declares one method that fills the injected fields of an ArtifactTransferService.
 */
package com.elderex.client.data.downloads;

public interface ArtifactTransferService_GeneratedInjector {
  void injectArtifactTransferService(ArtifactTransferService service);
}
