/*
 * Renders the model-selection screen from the view model's state: a loading indicator, an error
 * with retry, or a grouped model selector. The selector's groups are rebuilt on each recomposition
 * from providers, favorites, the current default, the expanded provider groups, and optional
 * cloud-sync and instance-model state. Selection, favorites and refresh go to the view model. Hide
 * and show requests are launched as coroutines against the instance model source. Status messages
 * appear once as snackbars and are then cleared.
 */
package com.elderex.client.ui.models

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.ui.components.ErrorState
import com.elderex.client.ui.components.HermesTopBar
import com.elderex.client.ui.components.LoadingState
import com.elderex.client.ui.components.RunSpinner
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.l10n
import com.elderex.client.ui.localization.localized
import kotlinx.coroutines.launch

@Composable
fun ModelsScreen(onMenu: () -> Unit, vm: ModelsViewModel = hiltViewModel()) {
    val state by vm.state.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    val language = LocalAppLanguage.current
    val stateMessage = state.message?.resolve(language)
    // The effect restarts only when the resolved text changes. showSnackbar suspends until the
    // snackbar is dismissed, so clearMessage runs afterwards. Clearing resets the message to null,
    // so the same message is not shown again.
    LaunchedEffect(stateMessage) { stateMessage?.let { snackbar.showSnackbar(it); vm.clearMessage() } }
    Scaffold(
        topBar = {
            HermesTopBar(
                title = l10n("模型", "Models"),
                navigationIcon = { IconButton(onMenu) { Icon(Icons.Default.Menu, null) } },
                actions = {
                    if (state.refreshing) {
                        // The fixed 48dp box centers the 20dp spinner in the slot the refresh
                        // button otherwise occupies.
                        Box(Modifier.size(48.dp), contentAlignment = Alignment.Center) {
                            RunSpinner(20.dp, contentDescription = l10n("正在刷新", "Refreshing"))
                        }
                    } else {
                        // Refresh is only offered while no refresh is running, so this button
                        // cannot start a second one.
                        IconButton(vm::refresh) { Icon(Icons.Default.Refresh, null) }
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.TopStart) {
            val error = state.error
            when {
                // Loading is checked first, so an error is shown only once loading has finished.
                state.loading -> LoadingState()
                error != null -> ErrorState(error, onRetry = vm::refresh)
                else -> {
                    val favorites by vm.favorites.collectAsStateWithLifecycle()
                    // Both sources are optional. Without them the state is null, cloud use counts
                    // as disabled and no model is hidden.
                    val cloudState = vm.modelSync?.state?.collectAsStateWithLifecycle()?.value
                    val instanceState = vm.instanceModels?.state?.collectAsStateWithLifecycle()?.value
                    val scope = rememberCoroutineScope()
                    // Null means the user has not toggled any group yet, so only the default
                    // provider's group is expanded. After the first toggle, the stored set is used
                    // and later default changes no longer expand anything.
                    var expandedGroups by remember { mutableStateOf<Set<String>?>(null) }
                    val activeExpanded = expandedGroups ?: setOfNotNull(state.defaultProvider)
                    val cloudEnabled = cloudState?.useCloud == true
                    // The lambda is remembered per instance state, so it keeps the same identity
                    // between changes. It reports a model as hidden only while the instance state
                    // is active and its snapshot hides that provider and model.
                    val instanceSnapshot = remember(instanceState) {
                        { provider: String, model: String ->
                            instanceState?.takeIf { it.active }?.snapshot?.hidden(provider, model) == true
                        }
                    }
                    val groups = modelSelectorGroups(
                        providers = state.providers,
                        favorites = favorites,
                        currentProvider = state.defaultProvider,
                        currentModel = state.defaultModel,
                        expanded = activeExpanded,
                        cloudEnabled = cloudEnabled,
                        hidden = instanceSnapshot,
                        showHidden = instanceState?.showHidden == true,
                    )
                    val activeInstanceState = instanceState?.takeIf { it.active }
                    // Visibility toggles are only offered while an instance model set is active
                    val visibilityAction = vm.instanceModels
                        ?.takeIf { activeInstanceState != null }
                        ?.let { models ->
                            remember(scope, models, activeInstanceState) {
                                { provider: String, model: String, hidden: Boolean ->
                                    scope.launch {
                                        // This uses the active state captured when the lambda was
                                        // created. The remember keys rebuild the lambda whenever
                                        // that state changes.
                                        models.setHidden(
                                            provider,
                                            model,
                                            hidden,
                                            activeInstanceState,
                                        )
                                    }
                                    // The lambda returns Unit rather than the Job created by
                                    // launch.
                                    Unit
                                }
                            }
                        }
                    // onRefresh is null because refresh lives in the top bar. The current-model
                    // summary shows the provider's display name and falls back to the raw default
                    // provider slug when no provider matches.
                    ModelSelectorContent(
                        groups = groups,
                        onToggleFavorite = vm::toggleFavorite,
                        onSelect = { provider, model -> vm.select(provider, model) },
                        onToggleGroup = { provider ->
                            expandedGroups = if (provider in activeExpanded) {
                                // For example, with {"a", "b"} expanded, tapping "a" stores {"b"};
                                // tapping "c" instead would store {"a", "b", "c"}.
                                activeExpanded - provider
                            } else {
                                activeExpanded + provider
                            }
                        },
                        onRefresh = null,
                        pendingModelKey = state.pendingKey,
                        modifier = Modifier.fillMaxSize(),
                        currentModel = state.defaultModel?.let { model ->
                            CurrentModelSummary(
                                model = model,
                                provider = state.providers.find { it.slug == state.defaultProvider }?.name
                                    ?: state.defaultProvider,
                                source = localized(language, "当前默认", "Current default"),
                            )
                        },
                        headerExtra = { InstanceModelSyncPanel(vm.instanceModels, vm::loadLegacyImport, vm.modelSync) },
                        favoriteBlocked = remember(activeInstanceState, cloudState) {
                            { provider: String, model: String ->
                                if (activeInstanceState != null) {
                                    // While an instance model set is active, one blocked() check
                                    // applies to every favorite, whatever the provider or model.
                                    activeInstanceState.blocked()
                                } else {
                                    // Otherwise favorites are blocked per provider and model by
                                    // the cloud rules, and only when cloud use is on. With no
                                    // cloud state, nothing is blocked.
                                    cloudState?.let { it.useCloud && it.blocked(provider, model, "favorite") } == true
                                }
                            }
                        },
                        visibilityAction = visibilityAction,
                    )
                }
            }
        }
    }
}
