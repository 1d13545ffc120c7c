/*
 * Renders the phone-verification step: the user types a mobile number, the view model formats it
 * and decides whether Next is active, and Next submits the number. The screen only reads LiveData
 * state from VerifyPhoneViewModel and forwards edits and taps back to it. When the model raises
 * its success flag, an alert shows. Dismissing the alert clears that flag and passes the number
 * and OTP to onClickNext so the caller can move on.
 */
package com.norlelio.thefoodpurveyor.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.tools.Keyboard
import com.norlelio.thefoodpurveyor.tools.keyboardAsState
import com.norlelio.thefoodpurveyor.ui.components.AlertDialog
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomPhoneNumberInput
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.white

/**
 * onClickNext receives the OTP-formatted number, falling back to the raw number and then "-", plus
 * the new OTP or "-"; onClickBack is wired to the top bar.
 */
@Composable
fun VerifyPhoneScreen(
    onClickBack: () -> Unit,
    onClickNext: (phoneNumber: String, otp: String) -> Unit
) {
    // The anonymous object's enclosing method is this composable's JVM method, so its name is the
    // screen name that gets reported; the lookup is nullable, hence the safe call.
    val screenClass = object {}
    screenClass.javaClass.enclosingMethod?.name.trackScreenView()

    // viewModel() scopes the model to the current ViewModelStoreOwner, so its state outlives
    // recompositions.
    val model: VerifyPhoneViewModel = viewModel()
    val scrollState = rememberScrollState()
    // observeAsState yields null until each LiveData has a value, which is why later reads compare
    // with == true or fall back with ?:.
    val formattedPhoneNumber by model.formattedPhoneNumber.observeAsState()
    val phoneNumber by model.phoneNumber.observeAsState()
    val isEnabledNext by model.isEnabledNext.observeAsState()
    val isLoading by model.isLoading.observeAsState()
    val isSuccessDialog by model.isSuccessDialog.observeAsState()
    val newOTP by model.newOTP.observeAsState()
    val formattedPhoneNumberForOTP by model.formattedPhoneNumberForOTP.observeAsState()
    val isKeyboardOpened = keyboardAsState().value == Keyboard.Opened

    // Back is enabled only when isLoading is exactly false; while it is null (no value yet) or
    // true, it stays disabled.
    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "Verify Mobile No",
                onClickBack = onClickBack,
                isEnabledBack = isLoading == false
            )
        },
        containerColor = white
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = defaultDimensions.medium)
                .padding(top = it.calculateTopPadding())
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Image(
                painter = painterResource(id = R.drawable.ic_bites_logo_full),
                contentDescription = "Bites logo",
                modifier = Modifier
                    .width(180.dp)
            )
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Column(
                horizontalAlignment = Alignment.Start
            ) {
                // Rebuilt on each recomposition with the caret at the end of the model's formatted
                // text, so "0812 345" puts the selection at 8 and reformatting never leaves the
                // caret mid-number.
                val tfv = TextFieldValue(
                    text = formattedPhoneNumber ?: "",
                    selection = TextRange(formattedPhoneNumber?.length ?: 0)
                )
                // Only the edited text goes back to the model; the field's own selection is
                // discarded in favour of the one set above.
                CustomPhoneNumberInput(
                    title = "Mobile Number *",
                    value = tfv,
                    onValueChange = { textFieldValue ->
                        model.onPhoneNumberChanged(textFieldValue.text)
                    })
            }
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // isPrimary mirrors isEnabledNext and isLoading shows progress; the click always goes
            // to onSubmitPhoneNumber.
            Button1(
                onClick = model::onSubmitPhoneNumber,
                label = "Next",
                isPrimary = isEnabledNext == true,
                isLoading = isLoading == true
            )
            Spacer(modifier = Modifier.height(defaultDimensions.small))
            // Extra room so the button stays reachable above the keyboard
            if (isKeyboardOpened) {
                // Applies only while the keyboard state reports Opened, so the extra space
                // disappears when the keyboard closes.
                Spacer(modifier = Modifier.height(420.dp))
            }
        }
        // dialog here
        AlertDialog(
            show = isSuccessDialog == true,
            onDismiss = {
                model.isSuccessDialog.value = false
                val phoneNumber = formattedPhoneNumberForOTP ?: phoneNumber ?: "-"
                val otp = newOTP ?: "-"
                onClickNext(phoneNumber, otp)
            },
            title = "OTP Sent",
            message = "Please enter the 6-digit code that was sent to $formattedPhoneNumberForOTP",
            positiveText = "OK"
        )
    }
}
