/*
 * Persists one GatewayConfig, which can be saved, loaded back or cleared.
 */
package com.elderex.client.data.auth

interface CredentialStore {
    fun save(config: GatewayConfig)
    fun load(): GatewayConfig?
    fun clear()
}
