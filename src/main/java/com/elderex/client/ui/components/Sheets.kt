package com.elderex.client.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/**
 * The state every bottom sheet of the app starts from: it opens fully, with no half-open stop,
 * so a short list never shows cut off.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun hermesSheetState(): SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

/**
 * A sheet's drag handle (for ModalBottomSheet's dragHandle slot) that also closes the sheet when
 * tapped. The whole 48dp-high strip is the target. Its label is Material's own "Dismiss bottom
 * sheet", so it needs no text of the app's.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SheetCloseHandle(onDismiss: () -> Unit) {
    val label = stringResource(androidx.compose.material3.R.string.m3c_bottom_sheet_dismiss_description)
    Box(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .clickable(onClickLabel = label, role = Role.Button, onClick = onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        BottomSheetDefaults.DragHandle()
    }
}
