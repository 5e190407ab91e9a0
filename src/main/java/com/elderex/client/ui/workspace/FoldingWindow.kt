/*
 * Exposes to Compose the first folding feature in the hosting activity's window that either
 * separates the display or fully occludes it. The layout flow is built once per context and falls
 * back to a constant null when no activity is found or the tracker's flow fails. It is collected
 * only while the lifecycle is at least started.
 */
package com.elderex.client.ui.workspace

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

@Composable
fun foldingFeature(): FoldingFeature? {
    val context = LocalContext.current
    // Remembered per context so that recomposition reuses one flow instead of subscribing to
    // layout updates again.
    val features = remember(context) {
        activity(context)?.let { host ->
            WindowInfoTracker.getOrCreate(host)
                .windowLayoutInfo(host)
                .map { info ->
                    info.displayFeatures
                        .filterIsInstance<FoldingFeature>()
                        .firstOrNull { feature ->
                            feature.isSeparating ||
                                feature.occlusionType == FoldingFeature.OcclusionType.FULL
                        }
                }
                .catch { emit(null) }
        } ?: flowOf(null)
    }
    return features.collectAsStateWithLifecycle(null).value
}

// Unwraps context wrappers until the hosting activity is found.
private fun activity(context: Context): Activity? {
    var current = context
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}
