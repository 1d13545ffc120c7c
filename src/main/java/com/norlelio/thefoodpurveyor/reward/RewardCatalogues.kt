/*
 * Renders reward catalogue sections with Compose. For each content type, the rewards linked to it
 * are gathered; if there are any, they appear under a header row with a "See All" link, followed
 * by a horizontally scrolling row of cards. RewardCatalogues does the grouping and the section
 * layout, and hands each matching reward to RewardCard, which sizes itself from the screen width
 * and shows an image, a title and a points text. Both composables hold no state and report clicks
 * only by passing string ids to their callbacks.
 */
package com.norlelio.thefoodpurveyor.reward

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.norlelio.thefoodpurveyor.manager_cms.Reward
import com.norlelio.thefoodpurveyor.manager_cms.RewardContentType
import com.norlelio.thefoodpurveyor.tools.drawColoredShadow
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.Divider
import com.norlelio.thefoodpurveyor.ui.theme.body1Bold
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.body2Bold
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.plumLight
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.skydoves.landscapist.glide.GlideImage
import com.norlelio.thefoodpurveyor.ui.components.GlideImage

@Composable
fun RewardCatalogues(
    rewardContentTypes: List<RewardContentType>,
    rewards: List<Reward>,
    onClickSeeAllRewards: (String) -> Unit,
    onClickReward: (String) -> Unit,
) {
    // Sections follow the order of rewardContentTypes. A reward whose content items match several
    // content types appears in each of those sections.
    rewardContentTypes.forEach { contentType ->
        val rewardList = rewards.filter {
            // A reward matches when any of its content items has a non-null id equal to this
            // content type's id. A null contentType, null item list or null item counts as no
            // match, and a content type with a null id matches nothing.
            it.contentType?.contentItems?.any { c -> c?.id != null && c.id == contentType.id } ?: false
        }
        // Content types with no matching rewards emit nothing, so no header is shown without
        // cards.
        if (rewardList.isNotEmpty()) {
            Column(
                modifier = Modifier.padding(
                    vertical = defaultDimensions.medium
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier
                        .padding(
                            horizontal = defaultDimensions.medium
                        )
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    CustomText(
                        text = contentType.title ?: "-",
                        style = typography.body1Bold,
                    )
                    CustomText(
                        text = "See All",
                        style = typography.body2Bold,
                        color = plum,
                        modifier = Modifier.clickable {
                            // The link does nothing when the content type has no id.
                            contentType.id?.let {
                                onClickSeeAllRewards(it)
                            }
                        }
                    )
                }
                Spacer(modifier = Modifier.height(defaultDimensions.small))
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(defaultDimensions.small),
                ) {
                    // The index checks add a medium-width spacer before the first card and after
                    // the last. With a single reward, both spacers surround that one card.
                    itemsIndexed(rewardList) { index, item ->
                        if (index == 0) {
                            Spacer(modifier = Modifier.width(defaultDimensions.medium))
                        }
                        // The lambda only forwards the id to the caller's callback.
                        RewardCard(
                            reward = item,
                            onClickReward = { rewardId -> onClickReward(rewardId) }
                        )
                        if (index == rewardList.size - 1) {
                            Spacer(modifier = Modifier.width(defaultDimensions.medium))
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun RewardCard(
    reward:Reward,
    onClickReward:(String) -> Unit
){
    // Reading LocalConfiguration makes the card width recompute when the configuration changes,
    // such as on rotation.
    val configuration = LocalConfiguration.current
    // The card takes about 35.7% of the screen width; on a 360dp-wide screen that is about
    // 128.6dp.
    val cardWidth = (configuration.screenWidthDp * 0.3573).toFloat()
    // aspectRatio takes width over height, so a 128.6dp-wide image is about 96.5dp tall.
    val ratio = 1.3333
    Column(
        modifier = Modifier
            .width(cardWidth.dp)
            .drawColoredShadow()
            .fillMaxHeight()
            .clickable {
                // The whole card, including image and text, is one click target.
                onClickReward(reward.id)
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Glide loads and center-crops at 382x286, roughly the same 4:3 shape as the on-screen
        // box, and caches on disk.
        GlideImage(
            imageModel = reward.imageURL,
            modifier = Modifier
                .width(cardWidth.dp)
                .aspectRatio(ratio.toFloat()),
            requestOptions = {
                RequestOptions()
                    .override(382, 286) // Resize
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
            },
            contentScale = ContentScale.Crop,
            contentDescription = "",
        )
        // A 1dp line separates the image from the text area.
        Divider(
            modifier = Modifier
                .height(1.dp),
            color = lightGrey
        )
        // The tinted background fills all remaining card height below the image.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(plumLight),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // SpaceBetween pushes the points text to the bottom of the available height.
            Column(
                modifier = Modifier
                    .padding(defaultDimensions.small)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                // Setting minLines and maxLines both to 3 keeps the title block a fixed height, so
                // the points texts line up across cards with short or long titles.
                CustomText(
                    text = reward.title ?: "-",
                    style = typography.body2,
                    maxLines = 3,
                    minLines = 3,
                )
                Spacer(modifier = Modifier.height(defaultDimensions.small))
                // Limited to one line, so a long points text does not change the card height.
                CustomText(
                    text = reward.rewardPointsRequiredText,
                    style = typography.subText,
                    maxLines = 1,
                )
            }
        }
    }
}
