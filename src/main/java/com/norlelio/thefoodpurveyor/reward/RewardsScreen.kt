/*
 * Builds the rewards tab UI with Jetpack Compose. RewardsScreen reads RewardsViewModel's LiveData
 * as Compose state and turns each map-valued stream into a list, which is empty until a value
 * arrives. It then lays out one vertically scrolling column inside a pull-to-refresh whose gesture
 * calls getData on the view model. The isLoggedIn flag decides which sections appear and where the
 * action buttons lead. RewardsButtons, MyVouchers and VoucherCard hold no state and only report
 * taps through the lambdas they receive, so the caller owns all navigation.
 */
package com.norlelio.thefoodpurveyor.reward

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.home.NotSignedInCard
import com.norlelio.thefoodpurveyor.home.PointsSection
import com.norlelio.thefoodpurveyor.login.NotSignedInContactUsSection
import com.norlelio.thefoodpurveyor.manager_cms.RewardBannerType
import com.norlelio.thefoodpurveyor.manager_srm.Voucher
import com.norlelio.thefoodpurveyor.tools.drawColoredShadow
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.Divider
import com.norlelio.thefoodpurveyor.ui.theme.darkGrey
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.body1Bold
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.body2Bold
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.plumLight
import com.norlelio.thefoodpurveyor.ui.theme.shapes
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white
import com.skydoves.landscapist.glide.GlideImage
import com.norlelio.thefoodpurveyor.ui.components.GlideImage

/**
 * Navigation happens only through the callbacks passed in. The screen reads view-model state and
 * picks which callback a tap fires, for example routing signed-out taps to onClickSignIn.
 */
@Composable
fun RewardsScreen(
    onClickSignIn: () -> Unit,
    onClickSignUp: () -> Unit,
    onClickBanner: () -> Unit,
    onClickReward: (String) -> Unit,
    onClickSeeAllRewards: (String) -> Unit,
    onClickEnterPromoCode: () -> Unit,
    onClickBitesAllStar: () -> Unit,
    onClickTransactionHistory: () -> Unit,
    onClickVoucher: (String) -> Unit,
    onClickSeeAllVouchers: () -> Unit,
    onClickRewardTab: () -> Unit,
) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner. Every
    // recomposition therefore reads the same RewardsViewModel and its cached LiveData.
    val viewModel: RewardsViewModel = viewModel()
    // observeAsState without an initial value yields null until the LiveData emits. Every check
    // below uses == true, so null is handled as signed out.
    val isLoggedIn by viewModel.isLoggedIn.observeAsState()
    val isRefreshing by viewModel.isRefreshing.observeAsState()
    val member by viewModel.member.observeAsState()
    val card by viewModel.card.observeAsState()
    // The map values become a list, and a null map becomes an empty list. MyVouchers turns an
    // empty list into its "no vouchers yet" message rather than a blank row.
    val vouchers = viewModel.walletVouchers.observeAsState().value?.values?.toMutableList() ?: emptyList()
    // Only rewards whose isDisplayInCatalogue() returns true reach the catalogue. The filter runs
    // again on each recomposition, so a new rewards map is always re-filtered.
    val rewards = viewModel.rewards.observeAsState().value?.values?.filter { it.isDisplayInCatalogue() }
        ?.toMutableList() ?: emptyList()
    val banners = viewModel.rewardBanners.observeAsState().value?.values?.toMutableList() ?: emptyList()
    val contentTypes = viewModel.rewardContentTypes.observeAsState().value?.values?.toMutableList() ?: emptyList()
    val scrollState = rememberScrollState()
    // The screen is tracked under the name of the enclosing function
    val screenName = object {}::class.java.enclosingMethod?.name
    trackScreenView(screenName)
    // The topBar slot is empty. The content lambda's padding values (it) are applied as top
    // padding on SwipeRefresh below.
    Scaffold(topBar = {}) {
        // The refresh indicator follows the view model's isRefreshing flag, not the gesture
        // itself, and null counts as not refreshing. onRefresh only calls getData; the spinner
        // stops when the flag changes.
        val swipeRefreshState: SwipeRefreshState = rememberSwipeRefreshState(isRefreshing = isRefreshing == true)
        SwipeRefresh(
            state = swipeRefreshState,
            onRefresh = {
                viewModel.getData()
            },
            modifier = Modifier.padding(top = it.calculateTopPadding()),
        ) {
            // The remembered scroll state keeps the scroll position across recompositions. Because
            // this Column scrolls vertically, the lazy list inside it is a LazyRow, which scrolls
            // on the other axis.
            Column(modifier = Modifier.verticalScroll(scrollState)) {
                if (isLoggedIn == true) {

                    // With IntrinsicSize.Min as the row height, the Box's fillMaxHeight matches
                    // the height the row's content needs instead of expanding without limit.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(IntrinsicSize.Min)
                    ) {
                        Box(modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .padding(end = defaultDimensions.medium), contentAlignment = Alignment.TopStart) {
                            // Tapping the points section calls onClickRewardTab, and the expiry
                            // date is hidden on this screen.
                            PointsSection(card = card, onClick = onClickRewardTab, showExpiryDate = false)

                        }

                    }

                } else {
                    NotSignedInCard(onClickSignIn = onClickSignIn, onClickSignUp = onClickSignUp)
                    NotSignedInContactUsSection()
                }
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                // Sign-in is checked when the button is tapped, not when it is composed. A
                // signed-out user always reaches onClickSignIn, so the three destination callbacks
                // only run while isLoggedIn is true.
                RewardsButtons(
                    onClickEnterPromoCode = { if (isLoggedIn == true) onClickEnterPromoCode() else onClickSignIn() },
                    onClickBitesAllStar = { if (isLoggedIn == true) onClickBitesAllStar() else onClickSignIn() },
                    onClickTransactionHistory = { if (isLoggedIn == true) onClickTransactionHistory() else onClickSignIn() },
                )
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                if (isLoggedIn == true) {
                    // Vouchers are composed only for signed-in users. Signed-out users skip this
                    // whole section, including its "See All" header.
                    MyVouchers(
                        vouchers = vouchers,
                        onClickVoucher = onClickVoucher,
                        onClickSeeAllVouchers = onClickSeeAllVouchers
                    )
                }
                // Each banner tap reports a redirect id and a RewardBannerType. REWARD opens the
                // single reward with that id and REWARD_LISTING opens the listing with that id.
                // Any other type does nothing.
                RewardBanner(list = banners, onClickBanner = { redirectId, type ->
                    when (type) {
                        RewardBannerType.REWARD -> {
                            onClickReward(redirectId)
                        }

                        RewardBannerType.REWARD_LISTING -> {
                            onClickSeeAllRewards(redirectId)
                        }

                        else -> {}
                    }
                })
                // The catalogue gets the rewards already filtered above along with the content
                // types. Taps reuse the same reward callbacks as the banners.
                RewardCatalogues(
                    rewardContentTypes = contentTypes,
                    rewards = rewards,
                    onClickSeeAllRewards = onClickSeeAllRewards,
                    onClickReward = onClickReward
                )
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
            }
        }
    }
}

/**
 * Shows three equal-width icon-and-label buttons in a white row with a shadow. Each one calls the
 * lambda it was given.
 */
@Composable
fun RewardsButtons(
    onClickEnterPromoCode: () -> Unit,
    onClickBitesAllStar: () -> Unit,
    onClickTransactionHistory: () -> Unit,
) {

    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp
    // The order of this list is the left-to-right order on screen. Each label is used both as
    // visible text and as the icon's content description.
    val buttons = listOf(
        RewardButton(
            iconResId = R.drawable.ic_enter_promo_code,
            text = "Enter Promo Code",
            onClickButton = onClickEnterPromoCode
        ),
        RewardButton(
            iconResId = R.drawable.ic_points_history,
            text = "Transaction History",
            onClickButton = onClickTransactionHistory
        ),
        RewardButton(iconResId = R.drawable.ic_gift, text = "Bites All Stars", onClickButton = onClickBitesAllStar),
    )
    // The outer Box adds the side padding and the coloured shadow. The inner Row paints the white
    // surface, so the shadow sits around the full width minus that padding.
    Box(
        modifier = Modifier
            .padding(horizontal = defaultDimensions.medium)
            .fillMaxWidth()
            .drawColoredShadow(),
        contentAlignment = Alignment.TopStart
    ) {
        // Padding comes last in this chain, so it insets the buttons inside the white background
        // instead of outside it.
        Row(
            modifier = Modifier
                .background(white)
                .fillMaxWidth()
                .clip(shapes.small)
                .padding(defaultDimensions.small),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            buttons.forEach {
                // weight(1f) gives each column an equal third of the row. Putting clip before
                // clickable keeps the press ripple inside the small shape.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier
                        .clip(shapes.small)
                        .clickable { it.onClickButton() }
                        .weight(1f)
                ) {
                    // The label text serves as contentDescription so screen readers announce the
                    // button's purpose.
                    Image(
                        painter = painterResource(id = it.iconResId), contentDescription = it.text,
                    )
                    Spacer(modifier = Modifier.height(defaultDimensions.small))
                    CustomText(
                        text = it.text,
                        style = typography.subText,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}

/**
 * Shows a header with a title and a voucher count, then either an empty-state message or a
 * horizontal strip of voucher cards.
 */
@Composable
fun MyVouchers(
    vouchers: List<Voucher>,
    title: String = "My Vouchers",
    onClickVoucher: (String) -> Unit,
    onClickSeeAllVouchers: () -> Unit,
) {
    Column(modifier = Modifier.padding(vertical = defaultDimensions.medium)) {
        Row(
            modifier = Modifier
                .padding(horizontal = defaultDimensions.medium)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            CustomText(text = title, style = typography.body1Bold)
            // The count uses the full list size, while the strip shows at most ten cards. For
            // example, 14 vouchers shows "See All (14)" with 10 cards.
            CustomText(
                text = "See All (${vouchers.size})",
                style = typography.body2Bold,
                color = plum,
                modifier = Modifier.clickable { onClickSeeAllVouchers() })
        }

        Spacer(modifier = Modifier.height(defaultDimensions.small))
        // An empty list shows a grey message box in place of the LazyRow, so the section keeps its
        // header and spacing.
        if (vouchers.isEmpty()) {
            Box(
                modifier = Modifier
                    .padding(horizontal = defaultDimensions.medium),
                contentAlignment = Alignment.TopStart
            ) {
                Box(modifier = Modifier.background(lightGrey), contentAlignment = Alignment.TopStart) {
                    CustomText(
                        text = "You don’t have any vouchers yet. " +
                                "Vouchers that you have collected will appear here.",
                        style = typography.subText,
                        modifier = Modifier.padding(
                            horizontal = defaultDimensions.medium,
                            vertical = defaultDimensions.small
                        )
                    )
                }


            }
        } else {
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(defaultDimensions.small)
            ) {
                // take(10) limits the strip to the first ten vouchers in list order. Shorter lists
                // are shown in full.
                itemsIndexed(vouchers.take(10)) { index, voucher ->

                    VoucherCard(voucher = voucher, onClickVoucher = onClickVoucher)
                }
            }
        }
    }
}

/**
 * Card width scales with screen width. On a 360dp screen cardWidth = 0.3573 × 360 ≈ 128.6dp, the
 * 4:3 image is about 96.5dp tall and the text panel 0.2293 × 360 ≈ 82.5dp.
 */
@Composable
fun VoucherCard(voucher: Voucher, onClickVoucher: (String) -> Unit) {
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp
    val cardWidth = 0.3573 * screenWidth
    Column(modifier = Modifier
        .width(width = cardWidth.dp)
        .drawColoredShadow()
        .clickable { onClickVoucher(voucher.voucherNo) }) {
        // The image fills a fixed 4:3 box, cropped from the centre. DiskCacheStrategy.ALL lets
        // Glide reuse the cached file when the card is shown again.
        GlideImage(
            imageModel = voucher.imageLink,
            modifier = Modifier
                .width(cardWidth.dp)
                .aspectRatio(1.3333f),
            requestOptions = {
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
            }, contentScale = ContentScale.Crop, contentDescription = ""
        )
        Divider(modifier = Modifier.height(1.dp), color = lightGrey)
        // The text panel has a fixed height tied to screen width, so cards in the strip line up
        // whatever the name length. SpaceBetween pushes the date to the bottom of the panel.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(plumLight)
                .height(height = (0.2293 * screenWidth).dp)
        ) {
            Column(
                modifier = Modifier
                    .padding(defaultDimensions.small)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                // A null voucherTypeName shows as an empty string, and longer names are cut at
                // three lines so they fit the fixed-height panel.
                CustomText(
                    text = voucher.voucherTypeName ?: "",
                    style = typography.body2,
                    maxLines = 3
                )

                // The date line is limited to one line and shows empty when usedExpiredDate is
                // null.
                CustomText(
                    text = voucher.usedExpiredDate ?: "",
                    style = typography.subText,
                    maxLines = 1,
                    color = darkGrey
                )
            }

        }
    }
}
