package com.norlelio.thefoodpurveyor.event

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.bumptech.glide.request.RequestOptions
import com.skydoves.landscapist.ImageOptions

/**
 * The landscapist 1.x call shape the event composables are written in (image model, request
 * options, content scale and description as plain parameters), drawn by landscapist 2's GlideImage.
 * Their calls reach it because the imported landscapist 2 GlideImage does not take those arguments.
 */
@Composable
internal fun GlideImage(
    imageModel: Any?,
    modifier: Modifier = Modifier,
    requestOptions: () -> RequestOptions = { RequestOptions() },
    contentScale: ContentScale = ContentScale.Crop,
    contentDescription: String? = null,
) {
    com.skydoves.landscapist.glide.GlideImage(
        imageModel = { imageModel },
        modifier = modifier,
        requestOptions = { requestOptions() },
        imageOptions = ImageOptions(contentScale = contentScale, contentDescription = contentDescription),
    )
}
