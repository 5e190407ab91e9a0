/*
 * Adds one row per role name to a lazy list; a tap only reports the name to onPick, so the caller
 * owns the selected set and must pass it back updated.
 */
package com.elderex.client.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ListItem
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier

// One clickable row per role name; the trailing control shows whether the role is selected.
internal fun LazyListScope.roleItems(
    items: List<String>,
    multiple: Boolean,
    selected: Set<String>,
    onPick: (String) -> Unit,
) {
    // Duplicate names give duplicate rows that onPick cannot tell apart.
    items(items) { name ->
        ListItem(
            headlineContent = { Text(name) },
            modifier = Modifier.clickable { onPick(name) },
            leadingContent = { Text(name.take(1).uppercase()) },
            trailingContent = {
                if (multiple) {
                    // A null callback leaves the checkbox display-only, so taps reach the row's
                    // clickable.
                    Checkbox(checked = name in selected, onCheckedChange = null)
                } else {
                    // The null onClick likewise leaves taps to the row.
                    RadioButton(selected = name in selected, onClick = null)
                }
            },
        )
    }
}
