/*
 * Builds the home tab from HomeViewModel's LiveData, observed as Compose state, and turns each
 * keyed map into a list for the child components. isLoggedIn chooses between the member sections
 * and the sign-in card, and any value other than true counts as signed out, both in the body and
 * in the top bar. Pulling down calls getData. The inbox is requested whenever the login state
 * becomes true. Opening the terms notice writes the viewed flag to SharedPreferences and to the
 * view model together, so the notice hides at once. All navigation leaves through the callbacks.
 */
package com.norlelio.thefoodpurveyor.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.event.EventBanner
import com.norlelio.thefoodpurveyor.event.EventCatalogues
import com.norlelio.thefoodpurveyor.manager_cms.EventBannerType
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetInboxAPI
import com.norlelio.thefoodpurveyor.reward.MyVouchers
import com.norlelio.thefoodpurveyor.services.SharedPreferences
import com.norlelio.thefoodpurveyor.store.StoreLocatorButton
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.body2Bold
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.h3
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.plumLight
import com.norlelio.thefoodpurveyor.ui.theme.shapes
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

/**
 * The home tab. Signed out it offers sign in and sign up; signed in it shows the member's points,
 * barcode, phone verification, inbox and vouchers. Event banners, the store locator and the event
 * catalogues show in both states. Each tap only calls its callback; HomeNavGraph builds the routes.
 */
@Composable
fun HomeScreen(
    onNavigateToSignUp: () -> Unit,
    onNavigateToSignIn: () -> Unit,
    onNavigateToEventDetails: (eventId: String) -> Unit,
    onNavigateToEventListing: (eventContentTypeId: String) -> Unit,
    onNavigateToVoucherDetails: (voucherId: String) -> Unit,
    onNavigateToVoucherList: () -> Unit,
    onNavigateToBarCodeScreen: () -> Unit,
    onNavigateToStoreListing: () -> Unit,
    onNavigateToInboxListing: () -> Unit,
    onNavigateToVerifyPhone: () -> Unit,
    onNavigateToRewardDetails: (rewardId: String) -> Unit,
    onNavigateToAllRewards: (rewardContentTypeId: String) -> Unit,
    onNavigateToTerms: () -> Unit,
    onNavigateToEditProfile: () -> Unit,
    onNavigateToAllCoupons: () -> Unit,
) {
    // The name of the method enclosing this anonymous object is logged as the screen view; if that
    // name is null, a Crashlytics exception is recorded instead.
    trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // viewModel() with no factory returns the same HomeViewModel for this owner on each
    // recomposition.
    val model: HomeViewModel = viewModel()
    val isLoggedIn by model.isLoggedIn.observeAsState()
    val isRefreshing by model.isRefreshing.observeAsState()
    // member and card stay null until loaded; the header then shows "Hi, -" and PointsSection
    // shows 0 pts.
    val member by model.member.observeAsState()
    val card by model.card.observeAsState()
    val isTermsViewed by model.isTermsViewed.observeAsState()
    // Each map's values become a list; before the first emission the lists are empty.
    val inbox = model.inbox.observeAsState().value?.values?.toList() ?: emptyList()
    val vouchers = model.walletVouchers.observeAsState().value?.values?.toList() ?: emptyList()
    val events = model.events.observeAsState().value?.values?.toList() ?: emptyList()
    // Only the banners keep null before the first emission instead of becoming an empty list, so
    // EventBanner receives null until then.
    val eventBanners = model.eventBanners.observeAsState().value?.values?.toList()
    val eventContentTypes = model.eventContentTypes.observeAsState().value?.values?.toList() ?: emptyList()
    // The scroll state is remembered across recompositions, so the position holds when the sign-in
    // or notice sections change.
    val scrollState = rememberScrollState()

    // Signed in, the inbox loads here; the member, card, vouchers and content load with the app
    // (MainActivity.onResume) and the sign-in.
    LaunchedEffect(isLoggedIn) {
        // The effect restarts on each change of isLoggedIn: a change from null or false to true
        // sends a request, and a change to false sends none; the empty callback ignores the
        // result.
        if (isLoggedIn == true) SRMGetInboxAPI.request { }
    }

    // hasUnread is recomputed on every recomposition from the current inbox list; an empty list
    // gives false, so no dot is shown.
    Scaffold(
        topBar = {
            HomeTopBar(
                showInbox = isLoggedIn == true,
                hasUnread = inbox.any { !it.isRead },
                onClickInbox = onNavigateToInboxListing
            )
        },
        containerColor = white
    ) { padding ->
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing = isRefreshing == true),
            onRefresh = { model.getData() },
            modifier = Modifier.padding(top = padding.calculateTopPadding())
        ) {
            // SwipeRefresh sees the pull through nested scrolling, so this column must scroll;
            // each pull calls getData, and the indicator follows isRefreshing, with null counting
            // as idle.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A null login state, before the first emission, counts as signed out.
                if (isLoggedIn == true) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(defaultDimensions.medium),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives the greeting only the space left after Edit Profile, so
                        // a long name is cut to one line instead of pushing the link off the row.
                        CustomText(
                            text = "Hi, ${member?.name ?: "-"}",
                            style = typography.h3,
                            maxLines = 1,
                            modifier = Modifier.weight(1f)
                        )
                        CustomText(
                            text = "Edit Profile",
                            style = typography.body2Bold,
                            color = plum,
                            modifier = Modifier.clickable { onNavigateToEditProfile() }
                        )
                    }
                    // A tap on the points opens the rewards tab.
                    PointsSection(card = card, onClick = onNavigateToAllCoupons)
                    Spacer(modifier = Modifier.height(defaultDimensions.small))
                    Box(modifier = Modifier.padding(horizontal = defaultDimensions.medium)) {
                        // The box adds the same side margin as PointsSection, so the button lines
                        // up with the points card.
                        Button1(onClick = onNavigateToBarCodeScreen, label = "My Barcode")
                    }
                    // Only an explicit false shows the notice: a null member or a null
                    // isMobileVerified hides it, for example while the member is still loading.
                    if (member?.isMobileVerified == false) {
                        Spacer(modifier = Modifier.height(defaultDimensions.small))
                        HomeNotice(
                            title = "Verify your mobile number",
                            message = "Tap here to verify the mobile number of your account.",
                            onClick = onNavigateToVerifyPhone
                        )
                    }
                    // The voucher list may still be empty before the wallet loads; MyVouchers
                    // receives it as it is.
                    MyVouchers(
                        vouchers = vouchers,
                        onClickVoucher = onNavigateToVoucherDetails,
                        onClickSeeAllVouchers = onNavigateToVoucherList
                    )
                } else {
                    NotSignedInCard(onClickSignIn = onNavigateToSignIn, onClickSignUp = onNavigateToSignUp)
                }
                // Shown until the terms have been opened once from here.
                if (isTermsViewed != true) {
                    // The order matters: the preference stores the flag, the LiveData write
                    // removes the notice now without a reload, and only then does navigation leave
                    // the screen.
                    HomeNotice(
                        title = "Terms & Conditions",
                        message = "Our Terms & Conditions have been updated. Tap here to read them.",
                        onClick = {
                            SharedPreferences.isTermsViewed = true
                            model.isTermsViewed.value = true
                            onNavigateToTerms()
                        }
                    )
                    // The gap is drawn only with the notice, so no blank space is left once the
                    // notice hides.
                    Spacer(modifier = Modifier.height(defaultDimensions.medium))
                }
                // A banner whose redirect id is empty, or whose type is unknown, does nothing.
                EventBanner(list = eventBanners, onClickBanner = { redirectId, type ->
                    if (!redirectId.isNullOrEmpty()) {
                        // After the isNullOrEmpty check, redirectId is a non-null String;
                        // depending on the type, it serves as an event id, an event content type
                        // id, a reward id or a reward content type id.
                        when (type) {
                            EventBannerType.EVENT -> onNavigateToEventDetails(redirectId)
                            EventBannerType.EVENT_LISTING -> onNavigateToEventListing(redirectId)
                            EventBannerType.REWARD -> onNavigateToRewardDetails(redirectId)
                            EventBannerType.REWARD_LISTING -> onNavigateToAllRewards(redirectId)
                            null -> {}
                        }
                    }
                })
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                StoreLocatorButton(onClickStoreLocator = onNavigateToStoreListing)
                // "See all" passes an event content type id, and a tap on an event passes an event
                // id; both lists start empty and fill as content arrives.
                EventCatalogues(
                    eventContentTypes = eventContentTypes,
                    events = events,
                    onClickEventSeeAll = onNavigateToEventListing,
                    onClickEvent = onNavigateToEventDetails
                )
                // A bottom gap keeps the last catalogue off the screen edge.
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
            }
        }
    }
}

/**
 * The Bites logo on the brand colour; signed in, the inbox icon sits on the right with a dot while
 * any message is unread.
 */
@Composable
private fun HomeTopBar(showInbox: Boolean, hasUnread: Boolean, onClickInbox: () -> Unit) {
    // SpaceBetween puts the logo at the left and the inbox icon at the right; when showInbox is
    // false, the row holds only the logo.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(plum)
            .padding(horizontal = defaultDimensions.medium, vertical = defaultDimensions.small),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_bites_logo_full),
            contentDescription = "Bites logo",
            modifier = Modifier.width(120.dp)
        )
        if (showInbox) {
            // Clipping the 36 dp box to a circle before clickable keeps the tap ripple round.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .clickable { onClickInbox() },
                contentAlignment = Alignment.Center
            ) {
                Icon(imageVector = Icons.Outlined.Email, contentDescription = "Inbox", tint = white)
                if (hasUnread) {
                    // An 8 dp white dot sits at the box's top end, inset by extraSmall, over the
                    // white icon on the plum bar.
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(defaultDimensions.extraSmall)
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(white)
                    )
                }
            }
        }
    }
}

/**
 * A tinted rounded card with a bold title over a message, used for the phone verification and
 * terms prompts; clickable comes before the inner padding, so the whole card responds to a tap.
 */
@Composable
private fun HomeNotice(title: String, message: String, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = defaultDimensions.medium)
            .clip(shapes.medium)
            .background(plumLight)
            .clickable { onClick() }
            .padding(horizontal = defaultDimensions.medium, vertical = defaultDimensions.small)
    ) {
        CustomText(text = title, style = typography.body2Bold)
        CustomText(text = message, style = typography.body2)
    }
}
