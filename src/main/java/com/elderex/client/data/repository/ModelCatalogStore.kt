package com.elderex.client.data.repository

import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.CredentialStore
import com.elderex.client.data.network.ConnectivityChecker
import com.elderex.client.data.network.ModelProviderDto
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Model catalog of the active profile, kept fresh. */
@Singleton
class ModelCatalogStore @Inject constructor(
    private val models: ModelRepository,
    private val profileManager: ProfileManager,
    private val credentials: CredentialStore,
    private val connectivity: ConnectivityChecker,
    private val chat: ChatRepository,
    private val appScope: CoroutineScope,
    private val accountSessions: AccountSessionManager,
) {
    /**
     * The catalog of one profile on one gateway. [loaded] and [failed] tell a catalog that was
     * never fetched from one that came back empty or could not be read.
     */
    data class ActiveCatalog(
        val providers: List<ModelProviderDto> = emptyList(),
        val refreshing: Boolean = false,
        val loaded: Boolean = false,
        val failed: Boolean = false,
    )

    private val _active = MutableStateFlow(ActiveCatalog())
    val active: StateFlow<ActiveCatalog> = _active.asStateFlow()

    /** The profile and gateway [active] belongs to; a change makes its providers stale. */
    private var loadedFor: String? = null
    private val lock = Mutex()

    /**
     * Loads the active profile's catalog unless it is already loaded for the same profile and
     * gateway and [force] is false. Offline, the catalog is marked failed without a request; the
     * providers already shown stay so the picker keeps working.
     */
    suspend fun refresh(force: Boolean): Unit = lock.withLock {
        val profile = profileManager.active.value
        val key = profile + "\u0000" + (accountSessions.routingContext()?.deviceId ?: credentials.load()?.baseUrl.orEmpty())
        if (key != loadedFor) _active.value = ActiveCatalog()
        else if (!force && _active.value.loaded) return@withLock
        loadedFor = key
        if (!connectivity.isOnline()) {
            _active.value = _active.value.copy(refreshing = false, failed = true)
            return@withLock
        }
        _active.value = _active.value.copy(refreshing = true)
        _active.value = try {
            ActiveCatalog(models.providers(profile.ifBlank { null }), refreshing = false, loaded = true, failed = false)
        } catch (e: CancellationException) {
            _active.value = _active.value.copy(refreshing = false)
            throw e
        } catch (e: Exception) {
            _active.value.copy(refreshing = false, failed = true)
        }
    }
}
