/*
 * Shows a promo-code form whose state all lives in EnterPromoCodeViewModel: typing writes the code
 * into the view model and recomputes whether Apply is enabled, and tapping Apply starts the view
 * model's validate-then-redeem request. The screen observes four LiveData flags, which lock the
 * back button, drive the button's loading look and open a success dialog that leads back out.
 */
package com.norlelio.thefoodpurveyor.reward

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.compose.viewModel

import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.ui.components.AlertDialog
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomTextInput
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.white

@Composable
fun EnterPromoCodeScreen(
    onClickBack: () -> Unit
) {
    // The anonymous object's enclosing method is this function, so its name is passed as the
    // screen name; if reflection finds no enclosing method, null is passed.
    trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // viewModel() returns the same instance for the current owner across recompositions, so the
    // typed code and flags are kept.
    val viewModel = viewModel<EnterPromoCodeViewModel>()

    // observeAsState yields nullable values, so the checks below compare with true or false
    // explicitly; a null counts as neither.
    val promoCode by viewModel.promoCode.observeAsState()
    // While loading is true, isLoading == false is false and back is disabled, so the user cannot
    // leave during a request.
    val isLoading by viewModel.isLoading.observeAsState()
    val isEnableApply by viewModel.isEnableApply.observeAsState()
    val isSuccessDialog by viewModel.isSuccessDialog.observeAsState()

    Scaffold(
        topBar = {
            NavigationBar(
                "Enter Promo Code",
                onClickBack = onClickBack,
                isEnabledBack = isLoading == false
            )
        },
        containerColor = white,
        content = { padding ->

            Column (
                modifier = Modifier
                    .padding(top = padding.calculateTopPadding())
                    .padding(horizontal = defaultDimensions.medium),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Spacer(Modifier.height(defaultDimensions.medium))
                // The new text is stored before checkIsEnableApply runs, because that method reads
                // promoCode.value; reversing the two calls would test the previous text.
                CustomTextInput(
                    label = "Enter promo code here",
                    value = promoCode ?: "",
                    onValueChange = {
                        viewModel.promoCode.value = it
                        viewModel.checkIsEnableApply()
                    },
                    textAlign = TextAlign.Center
                )

                // isEnableApply only sets isPrimary here; every click calls onSubmit.
                Button1(
                    label = "APPLY",
                    isLoading = isLoading == true,
                    isPrimary = isEnableApply == true,
                    onClick = { viewModel.onSubmit() }
                )
            }
        },
    )

    // Dismissing the success dialog calls onClickBack, so the screen is left after a redemption.
    AlertDialog(
        show = isSuccessDialog == true,
        title = "Redemption Successful!",
        message = "Go to “My Vouchers” in this app to use your reward.",
        positiveText = "OK",
        onDismiss = { onClickBack() }
    )
}
