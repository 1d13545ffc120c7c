/*
 * Shows the user's vouchers under two tabs, "Active" and "Used & Expired", using LiveData maps
 * from VoucherListViewModel. VoucherListScreen refreshes the view model when it first composes and
 * again on pull-to-refresh. It hands one PagerState to both the tab row and the pager, so tapping
 * a tab and swiping pages stay in step. TabsContent picks a list by page index, and
 * VoucherListCard sizes each card from the screen width. Only active cards are clickable, and a
 * tap passes the voucher number back to the caller.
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
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.Tab
import androidx.compose.material.TabPosition
import androidx.compose.material.TabRow
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.manager_srm.Voucher
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.Divider
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.darkGrey
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.plumLight
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.skydoves.landscapist.glide.GlideImage
import com.norlelio.thefoodpurveyor.ui.components.GlideImage
import kotlinx.coroutines.launch

@Composable
fun VoucherListScreen(
    onClickBack: () -> Unit,
    onClickVoucher: (String) -> Unit,
){
    // The anonymous object's enclosing method is this function, so its name is read by reflection;
    // the result is nullable and is passed on as is.
    val screenName = object {}.javaClass.enclosingMethod?.name
    trackScreenView(screenName)

    val viewModel: VoucherListViewModel = viewModel()
    val isRefreshing = viewModel.isRefreshing.observeAsState()

    val walletVouchersMap by viewModel.walletVouchers.observeAsState()
    // Map values become a list in the map's iteration order. Before the LiveData first emits, the
    // map is null, so the tab shows an empty list rather than failing.
    val walletVouchers = walletVouchersMap?.values?.toMutableList() ?: emptyList()

    val usedExpiredVouchersMap by viewModel.usedExpiredVouchers.observeAsState()
    val usedExpiredVouchers = usedExpiredVouchersMap?.values?.toMutableList() ?: emptyList()

    val tabs = listOf("Active", "Used & Expired")
    // The page count comes from the tab titles, so there are two pages, indices 0 and 1, matching
    // the two tabs.
    val pagerState = rememberPagerState(pageCount = { tabs.size })
    // Reading currentPage here makes a page change recompose the screen, which hands the new index
    // to the tab row.
    val currentPage = pagerState.currentPage

    // Keyed on Unit, so the first load runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.refresh()
    }

    Column(Modifier.statusBarsPadding()) {
        NavigationBar(
            screenTitle = "My Vouchers",
            onClickBack = onClickBack
        )

        // isRefreshing holds a Boolean?, and comparing it with true treats null (no emission yet)
        // as not refreshing.
        val refreshState = rememberSwipeRefreshState(isRefreshing = isRefreshing.value == true)

        SwipeRefresh(
            state = refreshState,
            onRefresh = {
                viewModel.refresh()
            }
        ) {
            Column(
                modifier = Modifier,
            ) {

                // The tab row and the pager below share pagerState; this shared state is what
                // keeps tab selection and the swiped page in agreement.
                MyVouchersTextTabs(tabs, pagerState, currentPage)

                TabsContent(
                    tabs, pagerState,
                    walletVouchers,
                    usedExpiredVouchers,
                    onClickVoucher,
                )
            }
        }
    }

}

@Composable
fun MyVouchersTextTabs(
    tabs: List<String>,
    pagerState: PagerState,
    currentPage: Int,
){
    val scope = rememberCoroutineScope()

    // The indicator is placed from pagerState.currentPage, while tab highlighting uses the
    // currentPage parameter; in this screen both come from the same state.
    TabRow(
        selectedTabIndex = currentPage,
        backgroundColor = white,
        contentColor = Color.Black,
        indicator = { tabPositions: List<TabPosition> ->
            TabRowDefaults.Indicator(
                modifier = Modifier.tabIndicatorOffset(tabPositions[pagerState.currentPage]),
                color = plum,
            )
        },
        modifier = Modifier,
    ) {
        tabs.forEachIndexed { index, title ->
            val selected = currentPage == index
            Tab(
                text = {
                    Text(
                        text = title,
                        color = if (selected) plum else Color.Black,
                    )
                },
                selected = selected,
                onClick = {
                    scope.launch {
                        // animateScrollToPage is a suspend call, so it runs in the
                        // composition-bound scope. An offset fraction of 0 lands exactly on the
                        // start of the page.
                        pagerState.animateScrollToPage(
                            page = index,
                            pageOffsetFraction = 0f
                        )
                    }
                },
            )
        }
    }
}

@Composable
fun TabsContent(
    tabs: List<String>,
    pagerState: PagerState,
    walletVouchers: List<Voucher>,
    usedAndExpiredVouchers: List<Voucher>,
    onClickVoucher: (String) -> Unit,
) {
    HorizontalPager(
        state = pagerState,
        pageSize = PageSize.Fill,
        verticalAlignment = Alignment.Top,
        pageContent = {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize(),
                contentPadding = PaddingValues(
                    horizontal = 0.dp,
                    vertical = defaultDimensions.medium
                ),
                verticalArrangement = Arrangement.spacedBy(defaultDimensions.medium)
            ) {
                // it is the page index: page 0 lists wallet vouchers, and every other index (only
                // 1 here) lists used and expired ones.
                if (it == 0) {
                    itemsIndexed(walletVouchers) { _, item ->
                        VoucherListCard(item, onClickVoucher = onClickVoucher)
                    }
                } else {
                    itemsIndexed(usedAndExpiredVouchers) { _, item ->
                        VoucherListCard(item, dimmed = true, onClickVoucher = onClickVoucher)
                    }
                }
            }
        },
    )
}

@Composable
fun VoucherListCard(
    voucher: Voucher,
    dimmed: Boolean = false,
    onClickVoucher: (String) -> Unit,
){
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // Active vouchers show dateText; inactive ones show usedOrExpiredDateText in the same text
    // slot.
    val cardInfo = if (voucher.isActive) voucher.dateText else voucher.usedOrExpiredDateText

    // The card width is a fraction of the screen width in dp; on a 360dp-wide screen it is 360 ×
    // 0.8907 ≈ 320.7dp.
    var cardModifier = Modifier
        .width((screenWidthDp * 0.8907).dp)
        .border(0.5.dp, Color(0xFFD8D8D8))
        .background(plumLight)

    // Only active vouchers get a click handler, so tapping a used or expired card does nothing.
    if (voucher.isActive){
        cardModifier = cardModifier
            .clickable {
                onClickVoucher(voucher.voucherNo)
            }
    }

    // The outer Box adds the horizontal margin outside the card, so the border and background
    // start inside that padding.
    Box(
        modifier = Modifier
            .padding(horizontal = defaultDimensions.medium, vertical = 0.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = cardModifier,
        ) {
            // IntrinsicSize.Min makes the row as tall as its children's minimum intrinsic height,
            // which gives the fillMaxHeight divider below a finite height to stretch to.
            Row(
                modifier = Modifier.height(IntrinsicSize.Min),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box {
                    // imageLink is used when it is non-null, otherwise imageURL. On a 360dp screen
                    // the image is 360 × 0.2667 ≈ 96dp wide and, at a 1.3333 aspect ratio, about
                    // 72dp tall. Glide is asked for a 382×286 pixel, centre-cropped result and
                    // caches it on disk.
                    GlideImage(
                        imageModel = voucher.imageLink ?: voucher.imageURL,
                        modifier = Modifier
                            .width((screenWidthDp * 0.2667).dp)
                            .aspectRatio(1.3333f),
                        requestOptions = {
                            RequestOptions()
                                .override(382, 286)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerCrop()
                        },
                        contentScale = ContentScale.Crop,
                        contentDescription = "Voucher Image",
                    )

                    // For dimmed cards, a half-transparent black layer is drawn over the image
                    // only; matchParentSize sizes it to the image Box without changing that Box's
                    // size.
                    if(dimmed){
                        Box(
                            modifier = Modifier
                                .matchParentSize()
                                .background(Color(0x80000000))
                        )
                    }
                }

                // The one-pixel-wide divider fills the row height set by the intrinsic measurement
                // above.
                Divider(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(1.dp)
                    ,
                    color = Color(0xFFF0F0F0)
                )

                // The height repeats the image's height calculation (width ÷ 1.3333, about 72dp on
                // a 360dp screen), so the text column lines up with the image. SpaceBetween pins
                // the type name to the top and the date line to the bottom.
                Column(
                    modifier = Modifier
                        .height(((screenWidthDp * 0.2667) / 1.3333).dp)
                        .padding(horizontal = defaultDimensions.small, vertical = 0.dp),
                    verticalArrangement = Arrangement.SpaceBetween,
                ){
                    // A missing voucher type name shows as "-", and a long name is cut off after
                    // two lines.
                    CustomText(
                        text = voucher.voucherTypeName ?: "-",
                        style = typography.body2,
                        maxLines = 2,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = defaultDimensions.small),
                    )

                    // The spacer keeps at least this gap between the two texts when the name fills
                    // the available height.
                    Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))

                    // The date line is limited to one line so that it stays within the fixed
                    // column height.
                    CustomText(
                        text = cardInfo,
                        style = typography.subText,
                        maxLines = 1,
                        color = darkGrey,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = defaultDimensions.small),
                    )
                }
            }
        }
    }

}
