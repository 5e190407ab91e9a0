/*
 * Draws one shared app bar that switches between a centered Material 3 bar and a standard one,
 * depending on the centered flag. Both branches pass navigationIcon and actions straight through
 * and use the same container and content colors. Only the standard branch can show a second line
 * under the title.
 */
package com.elderex.client.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elderex.client.ui.theme.sessionsTopBarTitle

/**
 * Shared top app bar. Title and icons use onSurface on a surface container.
 *
 * @param centered When true, uses [CenterAlignedTopAppBar]; subtitles are not shown then.
 * @param centeredHeight Expanded height when [centered] is true. Defaults to 48.dp.
 * @param titleStyle When null, uses [sessionsTopBarTitle] for centered bars and [MaterialTheme.typography.titleLarge] for standard bars.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HermesTopBar(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    centered: Boolean = false,
    centeredHeight: Dp = 48.dp,
    titleStyle: TextStyle? = null,
    subtitleContent: (@Composable () -> Unit)? = null,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
) {
    // Both colors are read once so that both bars and the title Text share the same pair.
    val barBg = MaterialTheme.colorScheme.surface
    // The title Text also gets barOn directly, because an explicit Text color wins over any color
    // set in the style passed in.
    val barOn = MaterialTheme.colorScheme.onSurface
    if (centered) {
        // Any subtitle or subtitleContent is dropped here, and centeredHeight feeds
        // expandedHeight.
        CenterAlignedTopAppBar(
            modifier = modifier,
            title = {
                Text(
                    title,
                    color = barOn,
                    style = titleStyle ?: sessionsTopBarTitle,
                )
            },
            navigationIcon = navigationIcon,
            actions = actions,
            expandedHeight = centeredHeight,
            colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                containerColor = barBg,
                navigationIconContentColor = barOn,
                titleContentColor = barOn,
                actionIconContentColor = barOn,
            ),
        )
    } else {
        // No expandedHeight is passed, so this bar keeps Material's default height and
        // centeredHeight has no effect.
        TopAppBar(
            modifier = modifier,
            title = {
                Column {
                    Text(
                        title,
                        color = barOn,
                        style = titleStyle ?: MaterialTheme.typography.titleLarge,
                    )
                    // The when has no else branch, so when both subtitle inputs are null only the
                    // title is drawn.
                    when {
                        // The custom composable takes priority: if both are given, the subtitle
                        // string is ignored.
                        subtitleContent != null -> subtitleContent()
                        // The explicit primary color overrides titleContentColor, so the subtitle
                        // stands apart from the title.
                        subtitle != null -> Text(
                            subtitle,
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }
                }
            },
            navigationIcon = navigationIcon,
            actions = actions,
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = barBg,
                navigationIconContentColor = barOn,
                titleContentColor = barOn,
                actionIconContentColor = barOn,
            ),
        )
    }
}
