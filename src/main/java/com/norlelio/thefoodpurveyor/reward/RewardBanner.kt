/*
 * Shows reward banners as a horizontally swipeable pager with one image page per banner, and
 * reports a tap on a page through onClickBanner with that banner's redirect id and type. A null or
 * empty list draws nothing.
 */
package com.norlelio.thefoodpurveyor.reward

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.norlelio.thefoodpurveyor.manager_cms.RewardBanner
import com.norlelio.thefoodpurveyor.manager_cms.RewardBannerType
import com.skydoves.landscapist.glide.GlideImage
import com.norlelio.thefoodpurveyor.ui.components.GlideImage
import com.google.accompanist.pager.HorizontalPager

@Composable
fun RewardBanner(list: List<RewardBanner>?, onClickBanner: (String, RewardBannerType?)->Unit) {
	list?.let {
		if (it.isNotEmpty()) {
			// The page count equals the list size, so each page index from 0 to count minus 1
			// picks exactly one banner.
			HorizontalPager(
				count = list.count(),
			) { thisPage ->

				val banner = list.toMutableList()[thisPage]

				// The image spans the full width at a 1.3333 width-to-height ratio. Glide loads it
				// at 1082 by 809, caches it on disk and center-crops it, which matches the Crop
				// content scale.
				GlideImage(
					/** URL for loading image. */
					imageModel = banner.imageURL,
					modifier = Modifier.fillMaxWidth().aspectRatio(1.3333f).clickable {
						// The banner type can be null, so the receiver has to handle a missing
						// type.
						onClickBanner(banner.redirectId, banner.bannerType)
					},
					requestOptions = {
						RequestOptions().override(1082, 809).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
					},
					contentScale = ContentScale.Crop,
					contentDescription = ""
				)

			}

		}
	}
}
