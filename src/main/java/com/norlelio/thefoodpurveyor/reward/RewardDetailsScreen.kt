/*
 * Shows a reward's details. It gets a view model from a factory built on the navigation arguments
 * and observes that view model's LiveData as Compose state. It then renders a points-and-price
 * line above a Redeem button, and clicking Redeem goes through RedeemClickAction. Three alert
 * dialogs follow, each shown only while its view-model flag is exactly true. The confirm dialog's
 * Yes calls onSubmitRedeem, the success dialog's OK calls checkPushOptinEligibility, and the push
 * opt-in dialog reports OK or Maybe Later back to the view model.
 */
package com.norlelio.thefoodpurveyor.reward

import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.manager_cms.Reward
import com.norlelio.thefoodpurveyor.navigation.reward.RewardDetails
import com.norlelio.thefoodpurveyor.tools.numberFormat
import com.norlelio.thefoodpurveyor.ui.components.AlertDialog
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.white

/**
 * onClickSignIn is not called here directly; RedeemClickAction calls it when the login state is
 * not exactly true.
 */
@Composable
fun RewardDetailsScreen(
    rewardDetailsArgs: RewardDetails.RewardDetailsArgs,
    onClickBack: () -> Unit,
    onClickSignIn: (String) -> Unit,
) {
    // The screen name is the enclosing function's name, read by reflection on an anonymous
    // object's class; the safe call passes null if enclosingMethod is null.
    trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // viewModel() returns the instance already held for this owner when there is one, so the
    // factory and its arguments only take effect on first creation.
    val rewardDetailsViewModel: RewardDetailsViewModel = viewModel(
        factory = RewardDetailsFactory(
            rewardDetailsArgs,
        )
    )

    val reward: Reward? by rewardDetailsViewModel.reward.observeAsState()
    // Null until the LiveData emits; only false counts as not loading, so back and Redeem stay
    // disabled while it is null.
    val isLoading: Boolean? by rewardDetailsViewModel.isLoading().observeAsState()
    // Passed on as a State object rather than a delegated value, so RedeemClickAction reads the
    // login value current at click time.
    val isLoggedIn = rewardDetailsViewModel.isLoggedIn().observeAsState()
    val isConfirmRedeemDialog: Boolean? by rewardDetailsViewModel.isConfirmRedeemDialog().observeAsState()
    val isSuccessRedeemDialog: Boolean? by rewardDetailsViewModel.isSuccessRedeemDialog().observeAsState()
    val isPushOptinDialog: Boolean? by rewardDetailsViewModel.isPushOptinDialog().observeAsState()
    // Title and message for the push opt-in dialog; each falls back to empty text when null.
    val pushOptinTitle: String? by rewardDetailsViewModel.pushOptinTitle.observeAsState()
    val pushOptinMessage: String? by rewardDetailsViewModel.pushOptinMessage.observeAsState()

    val scrollState = rememberScrollState()

    // Branch order matters: past the first branch at most one of the two is present, so the second
    // has only a price, the third only a point count, and neither (or no reward yet) gives "". With
    // both present, 500 points and price 20 give the formatted 500 followed by " pts | RP: RM20".
    val pointsDisplay = when {
        reward?.rewardPointsRequired != null && reward?.retailPrice != null ->
            "${numberFormat.format(reward?.rewardPointsRequired!!.toInt())} pts | RP: RM${reward?.retailPrice}"
        reward?.retailPrice != null ->
            "RP: RM${reward?.retailPrice}"
        reward?.rewardPointsRequired != null ->
            "${numberFormat.format(reward?.rewardPointsRequired!!.toInt())} pts"
        else -> ""
    }

    // The dialogs are placed in the Scaffold content after the layout, and a null flag keeps a
    // dialog hidden. Cancel on the confirm dialog clears its flag directly instead of going
    // through a view-model method.
    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "Reward Details",
                onClickBack = onClickBack,
                isEnabledBack = isLoading == false
            )
        },
        containerColor = white,
    ) { paddings ->
        ConstraintLayout(
            modifier = Modifier
                .verticalScroll(scrollState)
                .background(white)
                .padding(top = paddings.calculateTopPadding())
        )
        {
            // The button's constraints come from ContentConstraints, which links its top to this
            // column's bottom and adds a bottom margin to the parent.
            val (content, redeemButton) = createRefs()

            Column(
                modifier = Modifier.constrainAs(content) {
                    top.linkTo(parent.top)
                }
            ) {
                Text(text = pointsDisplay)
            }

            // Enabled only when isLoading is exactly false, the same rule the back arrow follows.
            Button(
                onClick = RedeemClickAction(rewardDetailsViewModel, onClickSignIn, isLoggedIn),
                enabled = isLoading == false,
                modifier = Modifier.constrainAs(redeemButton, ContentConstraints(content)),
            ) {
                Text(text = "Redeem")
            }
        }


        // Redeem Confirmation - Are you sure?
        AlertDialog(
            show = isConfirmRedeemDialog == true,
            title = "Confirmation Redemption",
            message = "Redeem this reward with ${reward?.rewardPointsRequiredText} from your point balance.\n\nNo cancellation for the redemption once you’ve confirmed.",
            positiveText = "Yes",
            negativeText = "Cancel",
            onClickPositive = { rewardDetailsViewModel.onSubmitRedeem() },
            onClickNegative = { rewardDetailsViewModel.isConfirmRedeemDialog().value = false }
        )

        // Redeem Successful
        AlertDialog(
            show = isSuccessRedeemDialog == true,
            title = "Redemption successful",
            message = "Go to “My Vouchers” in the Rewards tab to view your reward.",
            positiveText = "OK",
            onClickPositive = { rewardDetailsViewModel.checkPushOptinEligibility() },
        )

        // Push Optin Confirmation
        AlertDialog(
            show = isPushOptinDialog == true,
            title = pushOptinTitle ?: "",
            message = pushOptinMessage ?: "",
            positiveText = "OK!",
            negativeText = "Maybe Later",
            onClickPositive = { rewardDetailsViewModel.onPushOptinOk() },
            onClickNegative = { rewardDetailsViewModel.onPushOptinMaybeLater() },
        )
    }
}
