/*
 * Renders a screen where the user enters an email and requests a new verification link, with all
 * state kept in ResendVerificationViewModel and read through LiveData. Each edit writes the text
 * into the view model and re-checks whether resending is enabled. The Resend button hands
 * submission to the view model, whose isLoading and isSuccessDialog values then drive the back
 * button, the button spinner and the confirmation dialog. Confirming the dialog passes the current
 * email, or an empty string, to onClickOK.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.livedata.observeAsState
import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.tools.Keyboard
import com.norlelio.thefoodpurveyor.tools.keyboardAsState
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.AlertDialog
import com.norlelio.thefoodpurveyor.ui.components.CustomTextInput
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

@Composable
fun ResendVerificationScreen(
    onClickBack: () -> Unit,
    onClickOK: (email: String) -> Unit,
) {
    // The anonymous object's enclosing method is this function, so its own name is passed to
    // trackScreenView; enclosingMethod may be null, hence the safe call.
    trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so its state
    // outlives recomposition.
    val viewModel = viewModel<ResendVerificationViewModel>()
    val scrollState = rememberScrollState()
    // observeAsState yields null until the LiveData holds a value, which is why later reads
    // compare with true or false, or use orEmpty.
    val email = viewModel.email.observeAsState()
    val isEnabledResend = viewModel.isEnabledResend.observeAsState()
    val isLoading = viewModel.isLoading.observeAsState()
    val isSuccessDialog = viewModel.isSuccessDialog.observeAsState()

    val isKeyboardOpened = keyboardAsState().value == Keyboard.Opened

    // Because isEnabledBack tests isLoading == false, back stays disabled while isLoading is still
    // null and is enabled only once the view model reports false.
    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "Resend Verification",
                onClickBack = onClickBack,
                isEnabledBack = isLoading.value == false,
            )
        },
        bottomBar = {},
        containerColor = white
    ) { padding ->
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = defaultDimensions.medium)
                .padding(top = padding.calculateTopPadding())
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                CustomText(
                    text = "Please enter the email to your Bites account. You will be sent a new verification link.",
                    style = typography.body2,
                )
                // Every keystroke sets the view model's email before checkIsEnableResend runs, so
                // the check always sees the latest text; a null email shows as an empty field.
                CustomTextInput(
                    value = email.value.orEmpty(),
                    onValueChange = {
                        viewModel.email.value = it
                        viewModel.checkIsEnableResend()
                    },
                    label = "e.g. janedoe@email.com",
                    keyboardType = KeyboardType.Email
                )
            }

            Spacer(modifier = Modifier.height(defaultDimensions.small))

            // isEnabledResend only sets the button's primary styling here; the click reaches
            // onSubmitResend whatever its value.
            Button1(
                onClick = { viewModel.onSubmitResend() },
                label = "Resend",
                isLoading = isLoading.value == true,
                isPrimary = isEnabledResend.value == true
            )

            Spacer(modifier = Modifier.height(defaultDimensions.large))

            NotSignedInContactUsSection()

            // Extra room so the content can scroll above the open keyboard
            if (isKeyboardOpened) {
                Spacer(modifier = Modifier.height(420.dp))
            }
        }

        // The message is rebuilt on each recomposition, so it quotes whatever the email field
        // holds at that moment.
        val title = "Please check your email"
        val text =
            "A new verification link has been sent to ${email.value}.\n\n" +
                    "Can't find our email? Check your Junk, Spam or Promotions folder."
        // Visibility follows isSuccessDialog alone; this screen never resets it, and the positive
        // button only forwards the email to the caller.
        AlertDialog(
            show = isSuccessDialog.value == true,
            title = title,
            message = text,
            positiveText = stringResource(id = R.string.ok),
            onClickPositive = { onClickOK(email.value.orEmpty()) },
        )
    }
}
