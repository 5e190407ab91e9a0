/*
 * Shows a chat turn's images full-screen in a dialog with paging, zoom and a save or share menu.
 * ChatImageViewer builds the viewer items from the transcript and either dismisses at once when
 * there are none or opens ImageViewer at the tapped image. ImageViewer hosts a HorizontalPager of
 * ImageViewerPage, plus a top bar whose menu always acts on the current page's image. Each page
 * decodes its bitmap at screen size, keeps its own scale and offset, and hands both to pointer
 * handlers that write them back through one callback, while graphicsLayer draws them. Menu actions
 * run in coroutines and report results through toasts posted on the main thread.
 */
package com.elderex.client.ui.chat

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogWindowProvider
import com.elderex.client.domain.ChatImage
import com.elderex.client.domain.ChatMessage
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Test tag of the viewer's pager. */
internal const val IMAGE_VIEWER_TAG = "image-viewer"

/**
 * Upper bound for the pinch zoom that awaitImageTransform clamps to; the lower bound is 1×, the
 * fitted size.
 */
private const val MAX_IMAGE_SCALE = 5f
/**
 * The scale doubleTapScale returns for an image that is not zoomed.
 */
private const val DOUBLE_TAP_SCALE = 2.5f

/**
 * The chat's viewer over turn [ownerId]'s images, opened at [image] (from a thumbnail of the list or the
 * artifacts sheet). An image the transcript no longer holds closes it at once.
 */
@Composable
internal fun ChatImageViewer(vm: ChatViewModel, messages: List<ChatMessage>, ownerId: String, image: ChatImage, onDismiss: () -> Unit) {
    // Recomputed whenever the transcript, the owning turn or the opened image changes, so a
    // removed image empties the list.
    val items = remember(messages, ownerId, image.id) { transcriptViewerItems(messages, ownerId, image.id) }
    // An empty list would make the pager and the coerceIn(items.indices) lookup below fail, so
    // nothing is drawn, and dismissal runs as an effect rather than during composition.
    if (items.isEmpty()) {
        LaunchedEffect(Unit) { onDismiss() }
        return
    }
    // indexOfFirst gives -1 when the opened image is not among the items; coerceAtLeast(0) then
    // opens the first page.
    ImageViewer(items, items.indexOfFirst { it.id == image.id }.coerceAtLeast(0), onDismiss, vm)
}

/**
 * Full-screen viewer: swipe through [items] from [startIndex], pinch or double-tap to zoom, and the menu saves the
 * shown image to the gallery, saves it where the user picks, or shares it (each fetches the original first).
 */
@Composable
fun ImageViewer(items: List<ImageViewerItem>, startIndex: Int, onDismiss: () -> Unit, vm: ChatViewModel) {
    // Without the platform default width the dialog can span the screen, and
    // decorFitsSystemWindows = false lets the black background reach under the system bars.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)) {
        // The dialog's window is reached through the hosting view's parent; it is null when that
        // parent is no DialogWindowProvider.
        val window = (LocalView.current.parent as? DialogWindowProvider)?.window
        LaunchedEffect(window) { hideSystemBars(window) }
        // The page count is read through a lambda, so the pager follows the current size of items.
        val pager = rememberPagerState(startIndex) { items.size }
        val language = LocalAppLanguage.current
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            // Keying pages by image id keeps each page's remembered zoom and bitmap with its image
            // if the items shift.
            HorizontalPager(pager, Modifier.fillMaxSize().testTag(IMAGE_VIEWER_TAG), key = { items[it].id }) { page ->
                ImageViewerPage(items[page], language)
            }
            // Clamped so the top bar never indexes outside items while the pager's page and the
            // list disagree.
            val current = items[pager.currentPage.coerceIn(items.indices)]
            Row(Modifier.fillMaxWidth().statusBarsPadding().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onDismiss) { Icon(Icons.Rounded.Close, localized(language, "关闭", "Close"), tint = Color.White) }
                // currentPage is zero-based, so the first of three pages reads "1 / 3".
                Text("${pager.currentPage + 1} / ${items.size}", color = Color.White)
                Spacer(Modifier.weight(1f))
                ImageViewerMenu(current.image, vm, language)
            }
        }
    }
}

/** One page: the image fitted to the screen, decoded at screen size, with its own zoom. */
@Composable
private fun ImageViewerPage(item: ImageViewerItem, language: AppLanguage) {
    BoxWithConstraints(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The constraints are in dp; the fit factor and the decode size both need pixels.
        val container = with(LocalDensity.current) { Size(maxWidth.toPx(), maxHeight.toPx()) }
        // The bitmap is null both while decoding and after a failure, so this flag is what tells
        // the two apart for the error text.
        var failed by remember(item.id) { mutableStateOf(false) }
        // Keyed on item.id only, so a new container size does not start another decode; the target
        // is the longer side, e.g. 2400 for a 1080×2400 container.
        val bitmap by produceState<ImageBitmap?>(null, item.id) {
            value = if (isUndecodable(item)) null else loadSampledBitmap(item, maxOf(container.width, container.height).toInt())
            failed = value == null
        }
        // Zoom and pan start fresh at 1× and centered whenever the page shows another image.
        var scale by remember(item.id) { mutableFloatStateOf(1f) }
        var offset by remember(item.id) { mutableStateOf(Offset.Zero) }
        val shown = bitmap
        if (shown == null) {
            if (failed) Text(localized(language, "无法显示此图片", "This image can't be shown"), color = Color.White)
            return@BoxWithConstraints
        }
        // The factor that fits the whole bitmap inside the container: a 2000×1000 bitmap in a
        // 1000×2000 container gets min(0.5, 2) = 0.5 and is shown at 1000×500.
        val fit = minOf(container.width / shown.width, container.height / shown.height)
        val displayed = Size(shown.width * fit, shown.height * fit)
        // Both pointer handlers write through this one callback, so pinch and double tap change
        // the same state.
        val onTransform = { s: Float, o: Offset -> scale = s; offset = o }
        // The transform handler is keyed on displayed and restarts with fresh pan limits when the
        // fitted size changes; graphicsLayer scales about the layer's center and then translates
        // by the clamped offset.
        Image(
            shown,
            contentDescription = localized(language, "图片", "Image"),
            modifier = Modifier.fillMaxSize()
                .pointerInput(displayed, ImageViewerPageTransformHandler({ scale }, { offset }, container, displayed, onTransform))
                .pointerInput(item.id, ImageViewerPageDoubleTapHandler(onTransform) { scale })
                .graphicsLayer { scaleX = scale; scaleY = scale; translationX = offset.x; translationY = offset.y },
        )
    }
}

/** Save to the gallery, save as (the system's document picker), share; each reports a failure in a toast. */
@Composable
private fun ImageViewerMenu(image: ChatImage, vm: ChatViewModel, language: AppLanguage) {
    // The menu's coroutines run in the composition's scope, and toast() switches them to the main
    // thread.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var open by remember { mutableStateOf(false) }
    val saveFailed = localized(language, "保存失败", "Couldn't save the image")
    val saveAs = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument(image.mimeType ?: "image/*")) { uri ->
        if (uri != null) scope.launch {
            // saved is set only by the callback handed to the task and is read once run() returns,
            // so the toast reports whatever that callback recorded by then.
            var saved = false
            SaveImageToUriTask({ saved = it.isSuccess }, vm, image, uri).run()
            toast(context, if (saved) localized(language, "已保存", "Saved") else saveFailed)
        }
    }
    // The menu stays open until an item or an outside tap closes it.
    IconButton(onClick = { open = true }) { Icon(Icons.Rounded.MoreVert, localized(language, "更多", "More"), tint = Color.White) }
    DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
        // Every item closes the menu before it starts its work.
        DropdownMenuItem(text = { Text(localized(language, "保存到相册", "Save to gallery")) }, onClick = {
            open = false
            scope.launch {
                // Only success is checked; the failure's cause is not shown.
                val saved = vm.saveImageToGallery(image)
                toast(context, if (saved.isSuccess) localized(language, "已保存到相册", "Saved to gallery") else saveFailed)
            }
        })
        // The picker suggests the name that imageFileName derives.
        DropdownMenuItem(text = { Text(localized(language, "另存为…", "Save as…")) }, onClick = {
            open = false
            saveAs.launch(imageFileName(image))
        })
        DropdownMenuItem(text = { Text(localized(language, "分享", "Share")) }, onClick = {
            open = false
            scope.launch {
                // The share sheet opens only once the view model has a file ready; any failure
                // ends in a toast instead.
                vm.prepareImageForShare(image).onSuccess { file ->
                    val send = Intent(Intent.ACTION_SEND).setType(image.mimeType ?: "image/*")
                        .putExtra(Intent.EXTRA_STREAM, attachmentFileUri(context, file, imageFileName(image)))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // A null title gives the chooser no custom heading.
                    context.startActivity(Intent.createChooser(send, null))
                }.onFailure { toast(context, localized(language, "无法分享图片", "Couldn't share the image")) }
            }
        })
    }
}

/** The name a saved or shared copy offers: the gateway file's own name, else one made from the id. */
private fun imageFileName(image: ChatImage): String =
    (image.remotePath ?: image.localPath)?.substringAfterLast('/')?.takeIf { it.isNotBlank() } ?: "image-${image.id}"

/** A toast needs the main thread, wherever the action's coroutine resumed. */
private suspend fun toast(context: Context, text: String) =
    withContext(Dispatchers.Main) { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }

/**
 * Pinch zooms between 1× and [MAX_IMAGE_SCALE]; a drag pans a zoomed image, held so its edges never come inside
 * the [container] (the image fills [displayed] at 1×). A one-finger drag at 1× is left to the pager.
 */
internal suspend fun PointerInputScope.awaitImageTransform(
    scale: () -> Float,
    offset: () -> Offset,
    container: Size,
    displayed: Size,
    onTransform: (Float, Offset) -> Unit,
) = awaitEachGesture {
    // requireUnconsumed = false lets the gesture begin even when another handler has already
    // consumed the down event.
    awaitFirstDown(requireUnconsumed = false)
    do {
        val event = awaitPointerEvent()
        // The handler acts only with two or more fingers down or on a zoomed image; a one-finger
        // move at 1× is neither handled nor consumed, so the pager can swipe.
        if (event.changes.count { it.pressed } > 1 || scale() > 1f) {
            // calculateZoom is the change in pinch span, and the product is clamped: 4 × 1.5 = 6
            // becomes 5.
            val next = (scale() * event.calculateZoom()).coerceIn(1f, MAX_IMAGE_SCALE)
            // On each axis the pan limit is half the amount the scaled image overflows the
            // container: 1000 px wide at 2× in a 1000 px container gives 500, and an image
            // narrower than the container gets 0 and stays centered.
            val limit = Offset(
                ((displayed.width * next - container.width) / 2).coerceAtLeast(0f),
                ((displayed.height * next - container.height) / 2).coerceAtLeast(0f),
            )
            // The pan is added to the current offset and then clamped on each axis to ±limit.
            val moved = offset() + event.calculatePan()
            onTransform(next, Offset(moved.x.coerceIn(-limit.x, limit.x), moved.y.coerceIn(-limit.y, limit.y)))
            // Consuming the moved changes stops the pager from also acting on a move that zoomed
            // or panned the image.
            event.changes.forEach { if (it.positionChanged()) it.consume() }
        }
    } while (event.changes.any { it.pressed })
}

/** A double tap zooms a whole image in and a zoomed one back out. */
fun doubleTapScale(current: Float): Float = if (current > 1f) 1f else DOUBLE_TAP_SCALE
