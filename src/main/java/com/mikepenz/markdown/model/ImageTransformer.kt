package com.mikepenz.markdown.model

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Density
import kotlin.math.min

/**
 * Controls the size of placeholders used for images.
 * Implement this interface to specify a custom size for images.
 */
@Stable
public interface ImageTransformer {

    /**
     * Transform link to image and size constraints, providing result as [ImageData]
     */
    @Composable
    public fun transform(link: String): ImageData?

    /**
     * Provide the relative size for the image at the given [link], default is 200dp, or scaled accordingly if height is smaller then 200dp
     * @param containerSize the size of the container the image is placed in.
     */
    public fun placeholderConfig(
        link: String,
        density: Density,
        containerSize: Size,
        imageWidth: ImageWidth,
        imageSize: Size,
        imageSizeChanged: ((String, Size) -> Unit)? = null
    ): PlaceholderConfig {
        // All sizes below are converted to dp values held in a Size; the returned config carries
        // dp, not pixels.
        val originalDp = if (containerSize == Size.Unspecified) {
            // as fallback, we use the defined 200 dp
            Size(DEFAULT_IMAGE_SIDE_LENGTH_DP, DEFAULT_IMAGE_SIDE_LENGTH_DP)
        } else if (imageSize == Size.Unspecified) {
            // as fallback, we continue to have a square with a limit of 200dp. In case the parent is smaller in height, we use that height.
            val containerWidthDp =  with(density) { containerSize.width.toDp().value }
            val height = with(density) { containerSize.height.toDp().value }
            // Square capped by 200dp and both container sides, e.g. a 300x150dp container gives
            // 150x150.
            val actualSideLength = min(DEFAULT_IMAGE_SIDE_LENGTH_DP, min(height, containerWidthDp))
            Size(actualSideLength, actualSideLength)
        } else {
            // otherwise we scale to fit either the imageSize or the containerSize into the containerSize (if required)
            val imageWidthDp = with(density) { imageSize.width.toDp().value }
            val imageHeightDp = with(density) { imageSize.height.toDp().value }
            val containerWidthDp = with(density) { containerSize.width.toDp().value }
            val containerHeightDp = with(density) { containerSize.height.toDp().value }

            // Height is capped by the container in both modes; width depends on imageWidth.
            val height = min(imageHeightDp, containerHeightDp)
            val width = when (imageWidth) {
                ImageWidth.IMAGE_WIDTH -> min(imageWidthDp, containerWidthDp)
                ImageWidth.MAX_WIDTH -> containerWidthDp
            }
            // True only when the container is smaller than the image on some side.
            if (width < imageWidthDp || height < imageHeightDp) {
                // if we cap the size of the container we require to scale the image size to fit in the container
                when (imageWidth) {
                    ImageWidth.IMAGE_WIDTH -> {
                        // The smaller ratio keeps the aspect ratio while fitting both sides, e.g.
                        // image 400x200dp in 300x500dp gives min(0.75, 1) = 0.75, so 300x150.
                        val smallestRatio = min(width / imageWidthDp, height / imageHeightDp)
                        Size(imageWidthDp, imageHeightDp) * smallestRatio
                    }
                    ImageWidth.MAX_WIDTH -> {
                        // Width fills the container and height follows the aspect ratio, not the
                        // container height.
                        val ratio = width / imageWidthDp
                        Size(width, imageHeightDp * ratio)
                    }
                }
            } else {
                // otherwise we can use the container size as (1:1) fit
                when (imageWidth) {
                    // Here width and height equal the image's own dp size.
                    ImageWidth.IMAGE_WIDTH -> Size(width, height)
                    ImageWidth.MAX_WIDTH -> {
                        // Upscales small images to the container width, e.g. image 100x50dp in
                        // 300dp width gives ratio 3, so 300x150.
                        val ratio = width / imageWidthDp
                        Size(width, imageHeightDp * ratio)
                    }
                }
            }
        }
        return PlaceholderConfig(
            originalDp
        )
    }

    /**
     * Scales both sides by the same factor.
     */
    private operator fun Size.times(value: Float): Size = Size(width * value, height * value)

    /**
     * Provides an intrinsic size for the provided Painter, defaults to the painter intrinsic size
     *
     * This can be used to provide a custom "sensible size" when the painter does not provide it,
     * such as SVGs, or other placeholders.
     */
    @Composable
    public fun intrinsicSize(painter: Painter): Size = painter.intrinsicSize

    public companion object {
        /**
         * Specified to 200.dp (width and height) by default
         */
        public const val DEFAULT_IMAGE_SIDE_LENGTH_DP: Float = 200f
    }
}
