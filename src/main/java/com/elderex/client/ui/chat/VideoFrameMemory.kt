/*
 * Keeps the last video frame, two configuration flags and a precache session in a ViewModel, so
 * they outlive configuration changes; writing the frame triggers recomposition.
 */
package com.elderex.client.ui.chat

import android.graphics.Bitmap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.elderex.client.data.video.VideoPrecacheSession

internal class VideoFrameMemory : ViewModel() {
    var frame by mutableStateOf<Bitmap?>(null)
    var configurationRestart = false
    var configurationChange = false
    var precache = VideoPrecacheSession()
}
