package com.elderex.client.ui.setup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.auth.CredentialStore
import com.elderex.client.data.auth.GatewayConfig
import com.elderex.client.data.network.GatewayProbeResult
import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.network.probeStatusFor
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The setup page: a gateway's address and App Token, typed or pasted as pairing JSON, and the probe's result. */
internal data class SetupUiState(
    val url: String = "",
    val token: String = "",
    val pairing: String = "",
    val pairingInvalid: Boolean = false,
    val busy: Boolean = false,
    val result: SetupResult? = null,
    /** The gateway answered but refused the token. */
    val refused: Boolean = false,
    /** Bumped when a configuration was saved, so the page can hand over to the startup. */
    val saved: Int = 0,
)

/**
 * Sets up a gateway reached directly by its address and token. Only a gateway that answers its
 * status probe is saved. This graph has no gated (basic-auth) gateways, so the store and the REST
 * client are all it takes; the page builds it from the startup's own.
 */
class SetupViewModel(
    private val store: CredentialStore,
    private val rest: HermesRestApi,
) : ViewModel() {
    private val _state = MutableStateFlow(store.load()?.let { SetupUiState(url = it.baseUrl, token = it.token) } ?: SetupUiState())
    internal val state: StateFlow<SetupUiState> = _state.asStateFlow()

    fun onUrlChange(value: String) = _state.update { it.copy(url = value.trim(), result = null, refused = false) }

    fun onTokenChange(value: String) = _state.update { it.copy(token = value.trim(), result = null, refused = false) }

    /** A pasted pairing JSON fills the address and token; one that does not parse is flagged and fills nothing. */
    fun onPairingChange(value: String) {
        val payload = parsePairingPayload(value.trim())
        _state.update {
            if (payload == null) it.copy(pairing = value, pairingInvalid = value.isNotBlank())
            else it.copy(pairing = value, pairingInvalid = false, url = payload.url, token = payload.token, result = null, refused = false)
        }
    }

    fun connect(): Job = viewModelScope.launch {
        val url = _state.value.url.trimEnd('/')
        val token = _state.value.token
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            _state.update { it.copy(result = SetupResult.INVALID_URL) }
            return@launch
        }
        _state.update { it.copy(busy = true, result = null, refused = false) }
        val probe = rest.probeStatusFor(url, token)
        if (probe == GatewayProbeResult.Reachable) store.save(GatewayConfig(url, token))
        _state.update {
            when (probe) {
                GatewayProbeResult.Reachable -> it.copy(busy = false, result = SetupResult.CONNECTED, saved = it.saved + 1)
                is GatewayProbeResult.InvalidEndpoint -> it.copy(busy = false, result = SetupResult.INVALID_URL)
                is GatewayProbeResult.Unauthorized -> it.copy(busy = false, refused = true)
                else -> it.copy(busy = false, result = SetupResult.UNREACHABLE)
            }
        }
    }
}
