package com.elderex.client.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A bottom sheet listing [profiles] under [title], one radio row each; the rows in [selectedRows]
 * show as chosen. A tap calls [onSelect] and leaves closing to the caller, since some callers
 * close the sheet and others open a chat from it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RolePickerSheet(
    profiles: List<String>,
    title: String,
    selectedRows: Set<String>,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = hermesSheetState(),
        dragHandle = { SheetCloseHandle(onDismiss) },
    ) {
        Text(
            title,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        )
        LazyColumn {
            roleItems(profiles, multiple = false, selected = selectedRows, onPick = onSelect)
        }
    }
}
