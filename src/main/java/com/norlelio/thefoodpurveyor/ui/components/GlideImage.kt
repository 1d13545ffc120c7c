package com.norlelio.thefoodpurveyor.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.bumptech.glide.request.RequestOptions
import com.skydoves.landscapist.ImageOptions

/**
 * The GlideImage call the screens are written for (image model, request options, content scale and
 * description as parameters), carried onto Landscapist's current GlideImage, which takes the model
 * as a lambda and the scale and description in ImageOptions.
 */
@Composable
fun GlideImage(
    imageModel: Any?,
    modifier: Modifier = Modifier,
    requestOptions: @Composable () -> RequestOptions = { RequestOptions() },
    contentScale: ContentScale = ContentScale.Crop,
    contentDescription: String? = null,
) {
    // Fully qualified so this calls Landscapist's GlideImage rather than recursing into itself.
    com.skydoves.landscapist.glide.GlideImage(
        imageModel = { imageModel },
        modifier = modifier,
        requestOptions = requestOptions,
        imageOptions = ImageOptions(contentScale = contentScale, contentDescription = contentDescription),
    )
}
