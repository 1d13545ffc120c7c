/*
 * Shows a pull-to-refresh list of reward cards whose tap opens a reward by id. RewardListScreen
 * builds its view model from the navigation args, then observes the view model's filtered rewards,
 * loading flag and content type as Compose state. It keeps only the rewards that pass
 * isDisplayInCatalogue and draws each with RewardListCard. A swipe sets the loading flag to true
 * and asks the view model to fetch again, and the callback clears the flag. Card and image widths
 * come from the screen width in dp, so the layout scales with the device.
 */
package com.norlelio.thefoodpurveyor.reward

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.manager_cms.Reward
import com.norlelio.thefoodpurveyor.navigation.reward.RewardList
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.Divider
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.plumLight
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white
import com.skydoves.landscapist.glide.GlideImage
import com.norlelio.thefoodpurveyor.ui.components.GlideImage

@Composable
fun RewardListScreen(
    args: RewardList.RewardListArgs,
    onClickBack: () -> Unit,
    onClickReward: (String) -> Unit,
) {
    (object : Any() {}.javaClass.enclosingMethod)?.name.trackScreenView()

    // The factory hands args to the view model when it is created; viewModel() gives back the same
    // instance on later recompositions for the same owner.
    val viewModel: RewardListViewModel = viewModel(
        factory = RewardListFactory(args)
    )

    val rewards = viewModel.filteredRewards.observeAsState().value
    // Before the first value arrives, the observed list is null and this falls back to an empty
    // list. Rewards whose isDisplayInCatalogue is false are dropped, so 5 rewards with 2 hidden
    // give 3 cards.
    val mutableRewardList = rewards?.filter { it.isDisplayInCatalogue() }?.toMutableList() ?: listOf()
    val isLoading = viewModel.isLoading.observeAsState().value
    val rewardContentType = viewModel.rewardContentType.observeAsState().value

    // While the content type is still null, the top bar shows "-".
    Scaffold(
        topBar = { NavigationBar(rewardContentType?.title ?: "-", onClickBack) },
        containerColor = white
    ) {
        // The indicator shows only when isLoading is exactly true, so a null flag counts as not
        // loading.
        SwipeRefresh(
            state = rememberSwipeRefreshState(isLoading == true),
            onRefresh = {
                viewModel.isLoading.value = true
                viewModel.getRewards { viewModel.isLoading.value = false }
            },
            modifier = Modifier.padding(top = it.calculateTopPadding())
        ) {
            Column(
                modifier = Modifier
                    .statusBarsPadding()
            ) {
                // With no rewards, the column stays empty and shows no placeholder, but the
                // pull-to-refresh still works.
                if (mutableRewardList.isNotEmpty()) {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(vertical = defaultDimensions.medium),
                        verticalArrangement = Arrangement.spacedBy(defaultDimensions.medium)
                    ) {
                        // The index is ignored, and each card receives the shared click callback.
                        itemsIndexed(mutableRewardList) { _, reward ->
                            RewardListCard(reward, onClickReward)
                        }
                    }
                }
            }

        }
    }
}


@Composable
fun RewardListCard(
    reward: Reward,
    onClickReward: (String) -> Unit
) {

    // screenWidthDp is an integer count of dp, which the fractions below scale.
    val screenSize = LocalConfiguration.current.screenWidthDp

    Box(
        modifier = Modifier.padding(horizontal = defaultDimensions.medium)
    ) {
        Column(
            modifier = Modifier
                .width((screenSize * 0.8907).toFloat().dp)
                .border(0.5.dp, Color(0xFFD8D8D8))
                .background(plumLight)
                .clickable { onClickReward(reward.id) }
        ) {
            // IntrinsicSize.Min lets the divider's fillMaxHeight match the height of the tallest
            // child instead of growing without bound.
            Row(
                modifier = Modifier.height(IntrinsicSize.Min),
                verticalAlignment = Alignment.CenterVertically
            ) {
                //image
                GlideImage(
                    imageModel = reward.imageURL,
                    modifier = Modifier
                        .width((screenSize * 0.2667).toFloat().dp)
                        .aspectRatio(1.3333f),
                    requestOptions = {
                        RequestOptions()
                            .override(382, 286)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                    },
                    contentScale = ContentScale.Crop,
                    contentDescription = "Reward Image",
                )

                // The thin vertical line separates the image from the text. It relies on the row's
                // intrinsic height to stretch from top to bottom.
                Divider(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(1.dp),
                    color = Color(0xFFF0F0F0)
                )

                // SpaceBetween places the title, up to three lines, at the top of the row's height
                // and the points line at the bottom.
                Column(
                    modifier = Modifier.padding(horizontal = defaultDimensions.small),
                    verticalArrangement = Arrangement.SpaceBetween
                ) {
                    //title
                    CustomText(
                        text = reward.title ?: "-",
                        style = typography.body2,
                        maxLines = 3,
                        modifier = Modifier.fillMaxWidth()
                    )

                    // The points text is cut to one line, so long labels do not push the card
                    // taller.
                    CustomText(
                        text = reward.rewardPointsRequiredText,
                        style = typography.subText,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}
