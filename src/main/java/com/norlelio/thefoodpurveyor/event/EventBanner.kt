/*
 * Shows CMS event banners as a swipeable horizontal pager with one full-width image per page, and
 * reports taps to the caller. Each page loads its banner's image through Glide and forwards the
 * banner's redirect id and type to onClickBanner when tapped.
 */
package com.norlelio.thefoodpurveyor.event

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.norlelio.thefoodpurveyor.manager_cms.EventBannerType
import com.skydoves.landscapist.glide.GlideImage
import com.norlelio.thefoodpurveyor.ui.components.GlideImage
import com.google.accompanist.pager.HorizontalPager

@Composable
fun EventBanner(
    list: List<com.norlelio.thefoodpurveyor.manager_cms.EventBanner>?,
    onClickBanner: (redirectId: String?, eventBannerType: EventBannerType?) -> Unit,
) {
    // A null list emits nothing, and neither does an empty one.
    list?.let{
        eventBanners ->
        if(eventBanners.isNotEmpty()){
            HorizontalPager(
                eventBanners.size,
            ){ page ->
                eventBanners.toMutableList().let{
                    // The pager only passes page indices below eventBanners.size, so this lookup
                    // stays in range.
                    val bannerItem = it[page]
                    // Glide decodes at 1082 by 609 and caches to disk. The modifier sets height to
                    // width divided by 1.7777, so 360 dp wide gives about 202.5 dp.
                    GlideImage(
                        bannerItem.getImageURL(),
                        contentScale = ContentScale.Crop,
                        contentDescription = "",
                        requestOptions =  {
                            RequestOptions()
                                .override(1082, 609)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerCrop()
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1.7777f)
                            .clickable(onClick = remember(onClickBanner, bannerItem){
                                {
                                    // The click lambda is remembered per callback and banner, so
                                    // recompositions reuse it until either one changes.
                                    onClickBanner.invoke(
                                        bannerItem.getRedirectId(),
                                        bannerItem.getBannerType()
                                    )
                                }
                            })
                    )
                }
            }
        }
    }
}
