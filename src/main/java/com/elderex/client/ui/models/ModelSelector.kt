/*
 * Turns the model catalog into groups per provider and draws them as one scrolling list. The
 * caller first passes the catalog through modelSelectorGroups, along with the favorites, the
 * current model, the open groups and a hidden test. ModelSelectorContent then draws the groups'
 * items in order, below a header with the current model, a refresh button and any extra panels.
 * Each row reports clicks back through provider/model callbacks; the caller owns all state,
 * including which key is pending. While a key is pending, rows show a spinner and refuse
 * selection.
 */
package com.elderex.client.ui.models

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.elderex.client.data.network.ModelProviderDto
import com.elderex.client.data.repository.favKey
import com.elderex.client.ui.components.RunSpinner
import com.elderex.client.ui.localization.LocalizedText
import com.elderex.client.ui.localization.l10n
import com.elderex.client.ui.localization.localizedText

/** The model in use, shown above the list; [source] says where it comes from (e.g. the default). */
data class CurrentModelSummary(val model: String, val provider: String?, val source: String)

/** One provider's group: its header, then its rows while [expanded]. */
data class ModelSelectorGroup(val provider: String, val expanded: Boolean, val items: List<ModelListItem>)

/**
 * The catalog as groups, one per provider. A model hidden on this instance is left out unless
 * [showHidden]; with the account sync on ([cloudEnabled]) a favorite the catalog no longer offers
 * still shows, unavailable, so it can be unfavorited.
 */
fun modelSelectorGroups(
    providers: List<ModelProviderDto>,
    favorites: Set<String>,
    currentProvider: String?,
    currentModel: String?,
    expanded: Set<String>,
    cloudEnabled: Boolean,
    hidden: (String, String) -> Boolean,
    showHidden: Boolean,
): List<ModelSelectorGroup> = providers.map { provider ->
    val isCurrentProvider = provider.slug == currentProvider || (currentProvider == null && currentModel in provider.models)
    /**
     * Every model the provider lists is paired with true, which marks it as available.
     */
    val offered = provider.models.map { it to true }
    val gone = if (cloudEnabled) {
        // Keys that don't split into exactly two parts are dropped, as are keys for other
        // providers.
        favorites.mapNotNull { key ->
            key.split('\u0000').takeIf { it.size == 2 && it[0] == provider.slug && it[1] !in provider.models }?.get(1)
        }.sorted().map { it to false }
    } else emptyList()
    /**
     * Offered models keep the catalog's order, and the missing favorites follow them in sorted
     * order.
     */
    val rows = (offered + gone).mapNotNull { (model, available) ->
        val isHidden = hidden(provider.slug, model)
        // A hidden model is skipped entirely unless showHidden is set; when shown, its row carries
        // isHidden so it can be labelled and unhidden.
        if (isHidden && !showHidden) return@mapNotNull null
        // isCurrent needs both the provider match and the same model name, so a model with the
        // same name under another provider is not marked.
        ModelListItem.Row(
            ModelRow(
                provider = provider.slug,
                providerLabel = provider.name,
                model = model,
                isFavorite = favKey(provider.slug, model) in favorites,
                isCurrent = isCurrentProvider && model == currentModel,
                available = available,
                isHidden = isHidden,
            ),
        )
    }
    /**
     * A provider is open only if its slug is in expanded, so every group starts collapsed when the
     * set is empty.
     */
    val open = provider.slug in expanded
    /**
     * The header always comes first, and rows follow only while the group is open. A collapsed
     * group still has its header, which shows whether it holds the current default.
     */
    ModelSelectorGroup(provider.slug, open, listOf(ModelListItem.Header(provider.name, isCurrentProvider)) + if (open) rows else emptyList())
}

/**
 * The model list: the current model, [headerExtra] (the sync panels), then each group. A row
 * selects its model, its star toggles the favorite unless [favoriteBlocked], and [visibilityAction]
 * (while an instance set is active) hides or shows it.
 */
@Composable
fun ModelSelectorContent(
    groups: List<ModelSelectorGroup>,
    onToggleFavorite: (String, String) -> Unit,
    onSelect: (String, String) -> Unit,
    onToggleGroup: (String) -> Unit,
    onRefresh: (() -> Unit)?,
    pendingModelKey: String?,
    modifier: Modifier = Modifier,
    currentModel: CurrentModelSummary? = null,
    headerExtra: @Composable () -> Unit = {},
    favoriteBlocked: (String, String) -> Boolean = { _, _ -> false },
    visibilityAction: ((String, String, Boolean) -> Unit)? = null,
) {
    // Header keys carry an "h:" prefix and row keys use favKey. These stable keys let LazyColumn
    // keep each item's state while groups open and close.
    LazyColumn(modifier) {
        item {
            // The top item holds the current-model summary, the refresh button and headerExtra,
            // and it scrolls away with the list.
            Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                // When there is no summary, this part is left out, and only refresh and
                // headerExtra remain.
                currentModel?.let {
                    Text(it.source, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    // The provider is dropped when null, so the line reads "model · provider" or
                    // just "model".
                    Text(listOfNotNull(it.model, it.provider).joinToString(" · "), style = MaterialTheme.typography.titleMedium)
                }
                // There is no refresh button when onRefresh is null.
                onRefresh?.let { refresh -> TextButton(refresh) { Icon(Icons.Default.Refresh, null); Text(l10n("刷新", "Refresh")) } }
                headerExtra()
            }
        }
        // Groups are flattened in order. Each item emits exactly one lazy item, and its kind
        // decides the key and the content.
        groups.forEach { group ->
            group.items.forEach { item ->
                when (item) {
                    is ModelListItem.Header -> item(key = "h:" + group.provider) {
                        // Clicking the header hands the provider to onToggleGroup; the expanded
                        // set is kept by the caller.
                        ListItem(
                            headlineContent = { Text(item.title, style = MaterialTheme.typography.titleSmall) },
                            supportingContent = if (item.isCurrent) ({ Text(l10n("当前默认", "Current default")) }) else null,
                            trailingContent = { Icon(if (group.expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore, null) },
                            modifier = Modifier.clickable { onToggleGroup(group.provider) },
                        )
                    }
                    is ModelListItem.Row -> item(key = favKey(item.row.provider, item.row.model)) {
                        // The shared pending key goes to every row, so each row can tell on its
                        // own whether it is the one being set.
                        ModelRowItem(item.row, pendingModelKey, onToggleFavorite, onSelect, favoriteBlocked, visibilityAction)
                    }
                }
            }
        }
    }
}

/**
 * Draws one model row. A click on the row selects the model, but only while the model is available
 * and no key is pending. The star toggles the favorite, and the optional text button flips
 * visibility.
 */
@Composable
private fun ModelRowItem(
    row: ModelRow,
    pendingModelKey: String?,
    onToggleFavorite: (String, String) -> Unit,
    onSelect: (String, String) -> Unit,
    favoriteBlocked: (String, String) -> Boolean,
    visibilityAction: ((String, String, Boolean) -> Unit)?,
) {
    // The label is resolved here in composition because l10n is composable and cannot be called
    // inside the semantics block below.
    val starLabel = if (row.isFavorite) l10n("取消收藏 ${row.model}", "Unfavorite ${row.model}") else l10n("收藏 ${row.model}", "Favorite ${row.model}")
    // The subtitle uses the first case that applies: unavailable, then hidden, then a reasoning
    // preset, otherwise none.
    ListItem(
        headlineContent = { Text(row.model) },
        supportingContent = when {
            // Unavailable rows are the synced favorites the catalog no longer lists.
            !row.available -> ({ Text(l10n("此 Hermes 已不提供", "No longer offered by this Hermes")) })
            row.isHidden -> ({ Text(l10n("已隐藏", "Hidden")) })
            // A known preset name shows its localized label; any other text, for example "custom",
            // is shown as it is.
            row.presetEffort != null -> ({ Text(row.presetEffort.reasoningLabel()?.let { l10n(it.zh, it.en) } ?: row.presetEffort) })
            else -> null
        },
        leadingContent = {
            when {
                // The spinner appears on the row whose key matches the pending one; all other rows
                // keep their check slot.
                pendingModelKey == favKey(row.provider, row.model) -> RunSpinner(20.dp, contentDescription = l10n("正在设置", "Setting"))
                // Other rows draw the check in the surface colour with no description, so the slot
                // keeps its size without showing anything.
                row.isCurrent -> Icon(Icons.Default.Check, l10n("当前默认", "Current default"), Modifier.size(20.dp))
                else -> Icon(Icons.Default.Check, null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.surface)
            }
        },
        trailingContent = {
            Row {
                // The action gets the value the row should switch to: a shown row passes true, a
                // hidden row passes false.
                visibilityAction?.let { action ->
                    TextButton({ action(row.provider, row.model, !row.isHidden) }) {
                        // The button names the action it performs, not the current state.
                        Text(if (row.isHidden) l10n("显示", "Show") else l10n("隐藏", "Hide"))
                    }
                }
                // A blocked star stays visible but is disabled; the label for screen readers comes
                // from semantics, since the icon has none.
                IconButton(
                    onClick = { onToggleFavorite(row.provider, row.model) },
                    enabled = !favoriteBlocked(row.provider, row.model),
                    modifier = Modifier.semantics { contentDescription = starLabel },
                ) { Icon(if (row.isFavorite) Icons.Default.Star else Icons.Outlined.StarOutline, null) }
            }
        },
        modifier = Modifier.clickable(enabled = row.available && pendingModelKey == null) { onSelect(row.provider, row.model) },
    )
}

/** The label of a reasoning preset of [com.elderex.client.data.sync.MODEL_REASONING_PRESETS]; null for any other text. */
fun String.reasoningLabel(): LocalizedText? = when (this) {
    "none" -> localizedText("不推理", "None")
    "minimal" -> localizedText("最少", "Minimal")
    "low" -> localizedText("低", "Low")
    "medium" -> localizedText("中", "Medium")
    "high" -> localizedText("高", "High")
    "xhigh" -> localizedText("很高", "Extra high")
    "max" -> localizedText("最高", "Max")
    "ultra" -> localizedText("极限", "Ultra")
    else -> null
}
