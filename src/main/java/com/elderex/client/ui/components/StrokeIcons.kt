package com.elderex.client.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp
import com.elderex.client.ui.theme.groupLabelPinnedColor

/**
 * An outline icon in the 24×24 viewport of the file-type icons. Black strokes: Icon tints them,
 * so the colour here only shows where an icon is drawn untinted.
 */
private fun strokeIcon(name: String, pathData: String, width: Float = 1.7f): ImageVector =
    ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
        .addPath(
            addPathNodes(pathData), stroke = SolidColor(Color.Black), strokeLineWidth = width,
            strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round,
        ).build()

/** A folder with a tab: the project lead of a session line and the folder picker rows. */
val folderStrokeIcon: ImageVector by lazy {
    strokeIcon("FolderStroke", "M3 7 Q3 5 5 5 H9 L11 7 H19 Q21 7 21 9 V17 Q21 19 19 19 H5 Q3 19 3 17 Z")
}

/** A thin right-pointing chevron for rows that open a deeper level. */
val thinChevronIcon: ImageVector by lazy { strokeIcon("ThinChevron", "M9 5 L16 12 L9 19", width = 1.4f) }

/** A lidded box: archived sessions. */
val archiveBoxIcon: ImageVector by lazy {
    strokeIcon("ArchiveBox", "M3 4 H21 V8 H3 Z M5 8 V19 Q5 20 6 20 H18 Q19 20 19 19 V8 M10 12 H14")
}

/** Two joined branches with their end points: the branch lead of a session line. */
val branchStrokeIcon: ImageVector by lazy {
    strokeIcon(
        "BranchStroke",
        "M6 3 V15 M9 18 A3 3 0 1 1 3 18 A3 3 0 1 1 9 18 M21 6 A3 3 0 1 1 15 6 A3 3 0 1 1 21 6 M18 9 C18 13 6 11 6 15",
    )
}

/** An arrow leaving an open tray: share a file. */
val shareStrokeIcon: ImageVector by lazy {
    strokeIcon("ShareStroke", "M12 3 V15 M7 8 L12 3 L17 8 M5 12 V19 Q5 21 7 21 H17 Q19 21 19 19 V12")
}

/** An upward arrow: the composer's send button. */
val sendUpIcon: ImageVector by lazy { strokeIcon("SendUp", "M12 19 V5 M6 11 L12 5 L18 11", width = 2.2f) }

/** A speech bubble with two lines of text: annotate a video frame. */
val FeedbackBubbleIcon: ImageVector by lazy {
    strokeIcon("FeedbackBubble", "M4 5 H20 V16 H10 L6 20 V16 H4 Z M8 9 H16 M8 12 H13")
}

/**
 * A filled push pin in the pinned group's colour. It is drawn with Image, untinted, so the
 * colour is built in and the vector is rebuilt when the theme's pinned colour changes.
 */
@Composable
fun pinnedIcon(): ImageVector {
    val color = groupLabelPinnedColor()
    return remember(color) {
        ImageVector.Builder("Pinned", 24.dp, 24.dp, 24f, 24f)
            .addPath(addPathNodes("M9 3 H15 L14 9 L17 12 V14 H7 V12 L10 9 Z"), fill = SolidColor(color))
            .addPath(
                addPathNodes("M12 14 V21"), stroke = SolidColor(color), strokeLineWidth = 1.7f,
                strokeLineCap = StrokeCap.Round,
            )
            .build()
    }
}
