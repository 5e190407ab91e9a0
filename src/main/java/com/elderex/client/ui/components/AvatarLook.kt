package com.elderex.client.ui.components

import com.elderex.client.data.repository.AvatarStyle
import java.io.File

/**
 * How one profile's avatar is drawn, as resolveAvatarLook decides it: [photo] when a stored photo
 * exists, otherwise [initial] on [colorArgb] in [style].
 */
data class AvatarLook(
    val initial: String,
    val colorArgb: Int,
    val style: AvatarStyle,
    val photo: File?,
)
