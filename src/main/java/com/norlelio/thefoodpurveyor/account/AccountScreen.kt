/*
 * Renders the account tab, whose contents switch on the sign-in state held by AccountViewModel.
 * The composable observes four LiveData values (member, card, isLoggedIn, isRefreshing) and
 * recomposes whenever any of them changes. A pull-to-refresh gesture calls model.getData(), which
 * is expected to push new values into those streams. Navigation happens elsewhere: each tappable
 * row forwards to one of the callback parameters the caller supplies. Signed-in users get a
 * profile header and extra rows, and everyone else gets a title bar and a sign-in card.
 */
package com.norlelio.thefoodpurveyor.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.home.BitesLogoWithBackground
import com.norlelio.thefoodpurveyor.home.NotSignedInCard
import com.norlelio.thefoodpurveyor.login.NotSignedInContactUsSection
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.Fields
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.body2Bold
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.h3
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.plumLight
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

@Composable
fun AccountScreen(
    onClickSignIn: () -> Unit,
    onClickSignUp: () -> Unit,
    onClickFAQs: () -> Unit,
    onClickTerms: () -> Unit,
    onClickContactUs: () -> Unit,
    onClickAbout: () -> Unit,
    onClickCancelVoucher: () -> Unit,
    onClickRequestProfileUpdate: () -> Unit,
    onClickMyProfile: () -> Unit,
    onClickTransactionHistory: () -> Unit,
    onClickNotificationSettings: () -> Unit,
)
{ // the screen is tracked under the name of this function
    // The name comes from reflection on an anonymous object declared inside this function, and
    // enclosingMethod may be null, in which case null is passed on.
    trackScreenView(object{}.javaClass.enclosingMethod?.name)
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the same
    // model and its data survive recomposition rather than being rebuilt each pass.
    val model: AccountViewModel = viewModel()
    // observeAsState is given no initial value, so each of these is null until the LiveData first
    // emits; that is why the code below compares with == true or == false and falls back to "-".
    val member by model.member.observeAsState()
    val card by model.card.observeAsState()
    val isLoggedIn  by model.isLoggedIn.observeAsState()
    val isRefreshing  by model.isRefreshing.observeAsState()
    val scrollState = rememberScrollState()
    // The top bar appears only when isLoggedIn is exactly false; while it is still null, neither
    // the title bar nor the signed-in header is drawn.
    Scaffold(

        topBar = {
            if (isLoggedIn == false)
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(white)
                        .padding(horizontal = defaultDimensions.medium)
                        .padding(top = defaultDimensions.medium, bottom = defaultDimensions.small),
                    contentAlignment = Alignment.TopStart
                ) {
                        CustomText("Account",  style = typography.h3)
                }

        }
    ) {
        // Only the scaffold's top inset is applied, and also() hands that modifier to SwipeRefresh
        // as mod.
        Modifier.padding(top = it.calculateTopPadding()).also { mod ->
            SwipeRefresh(
                state = rememberSwipeRefreshState(isRefreshing == true),
                onRefresh = { model.getData() },
                modifier = mod,
            ) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The scroll state is remembered above this point, so the scroll position
                    // survives recompositions triggered by new LiveData values.
                    Column(
                        modifier = Modifier.verticalScroll(scrollState),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Signed-in header: a plum band with member name, card number and join
                        // date on the left and the logo on the right.
                        if (isLoggedIn == true) {
                            Row(modifier=Modifier
                                .fillMaxWidth()
                                .background(plum)
                                .fillMaxWidth()
                                .padding(horizontal = defaultDimensions.medium)
                                .padding(
                                    top = defaultDimensions.large,
                                    bottom = defaultDimensions.medium,
                                ),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween){
                                // weight(1f) gives the text column the width the logo leaves over,
                                // so a long name is cut to one line instead of pushing the logo
                                // off the row.
                                Column(
                                    modifier = Modifier.weight(1f),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    // Each field shows "-" while member or card is null, for
                                    // example before the first fetch finishes.
                                    CustomText(text = member?.name ?: "-", style = typography.h3, color= white, maxLines=1, modifier = Modifier.padding(end=defaultDimensions.small))
                                    CustomText(text = card?.cardNo ?: "-", style = typography.body2Bold, color= white)
                                    CustomText(text = member?.memberSinceDate ?: "-", style = typography.body2, color= white)
                                }
                                BitesLogoWithBackground()
                            }
                            Spacer(Modifier.height(defaultDimensions.small))
                            Fields("My Profile", clickable = true, onClick=onClickMyProfile)
                            Fields("Notification Settings", clickable = true, onClick=onClickNotificationSettings)
                            Fields("Transaction History", clickable = true, onClick=onClickTransactionHistory)
                            Spacer(Modifier.height(defaultDimensions.small))
                            Divider(
                                modifier = Modifier
                                    .padding(horizontal = defaultDimensions.medium),
                                thickness = 1.dp,
                                color = lightGrey
                            )
                        }
                        else
                        {
                            // This branch runs for both false and null, so the sign-in card is
                            // also shown while the login state is still unknown.
                            Column(
                                modifier = Modifier,
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                NotSignedInCard(onClickSignIn, onClickSignUp)
                            }
                        }
                        Spacer(Modifier.height(defaultDimensions.small))
                        // Contact Us, Request Profile Update and Cancel Voucher each have their
                        // own login check, which places them around FAQs, the one row every user
                        // sees in this block.
                        if (isLoggedIn == true) {
                            Fields("Contact Us", clickable = true, iconRes = R.drawable.ic_contact_us, onClick=onClickContactUs)
                        }
                        Fields("FAQs", clickable = true, onClick=onClickFAQs)
                        if (isLoggedIn == true) {
                            Fields("Request Profile Update", clickable = true, onClick=onClickRequestProfileUpdate)
                        }
                        if (isLoggedIn == true) {
                            Fields("Cancel Voucher", clickable = true, onClick=onClickCancelVoucher)
                        }
                        Spacer(Modifier.height(defaultDimensions.small))
                        // The same divider is drawn here and again below, and in both login
                        // states; the signed-in block above adds one more.
                        Divider(
                            modifier = Modifier
                                .padding(horizontal = defaultDimensions.medium),
                            thickness = 1.dp,
                            color = lightGrey
                        )
                        Spacer(Modifier.height(defaultDimensions.small))
                        Fields("About The Food Purveyor", clickable = true, onClick=onClickAbout)
                        Fields("Terms of Use and Privacy Policy", clickable = true, onClick=onClickTerms)
                        // The version is a literal string, not read from build settings, and the
                        // row hides its chevron and has no click handler.
                        Fields("App Version","v3.0.114 #300114", hideChevron = true)
                        Spacer(Modifier.height(defaultDimensions.small))
                        Divider(
                            modifier = Modifier
                                .padding(horizontal = defaultDimensions.medium),
                            thickness = 1.dp,
                            color = lightGrey
                        )
                        Spacer(Modifier.height(defaultDimensions.medium))
                        // Shown in both login states, whatever its name.
                        NotSignedInContactUsSection()
                        Spacer(Modifier.height(defaultDimensions.small))

                        // Padding is applied before background, so the plum tint covers only the
                        // inset area and not the horizontal margins.
                        Box(
                            modifier = Modifier
                                .padding(horizontal = defaultDimensions.medium)
                                .background(plumLight),
                            contentAlignment = Alignment.TopStart
                        ) {
                            CustomText(text = "Operation hours: Our customer service is available from 9am-6pm, Mon-Fri (excluding public holidays). Thank you.",
                                style = typography.subText,
                                textAlign = TextAlign.Center,
                                modifier = Modifier.padding(defaultDimensions.small)
                            )
                        }
                        // The trailing space of medium plus small keeps the operation-hours note
                        // clear of the bottom edge when scrolled to the end.
                        Spacer(Modifier.height(defaultDimensions.medium + defaultDimensions.small))

                    }
                }
            }
        }
    }
}
