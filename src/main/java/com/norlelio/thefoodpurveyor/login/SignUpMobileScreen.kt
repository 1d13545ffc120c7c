/*
 * Compose sign-up screen for entering a mobile number, with its state kept in
 * SignUpMobileViewModel LiveData. Each edit in the phone field is written into the view model. If
 * the phoneNumber helper can parse the text for networkCountryIso, the stored and displayed values
 * are replaced with their formatted forms. The Next button calls onSubmitNext. When
 * isSuccessDialog turns true, a dialog appears, and its OK button hands the number and OTP to
 * onClickNext.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.tools.Keyboard
import com.norlelio.thefoodpurveyor.tools.formatNumberE164
import com.norlelio.thefoodpurveyor.tools.formatNumberRFC3966
import com.norlelio.thefoodpurveyor.tools.keyboardAsState
import com.norlelio.thefoodpurveyor.tools.networkCountryIso
import com.norlelio.thefoodpurveyor.tools.phoneNumber
import com.norlelio.thefoodpurveyor.ui.components.AlertDialog
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomPhoneNumberInput
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.white

@Composable
fun SignUpMobileScreen(
    onClickBack: () -> Unit,
    onClickNext: (phoneNumber:String, newOTP:String) -> Unit,
) {
    // Screen name is taken from the enclosing composable
    trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the LiveData
    // values persist across recompositions instead of being recreated.
    val viewModel = viewModel<SignUpMobileViewModel>()

    val scrollState = rememberScrollState()

    // observeAsState yields null until the LiveData has a value, which is why every use below
    // supplies a fallback with ?: or an explicit comparison.
    val formattedPhoneNumber  by viewModel.formattedPhoneNumber.observeAsState()
    val phoneNumber           by viewModel.phoneNumber.observeAsState()
    val isEnabledNext         by viewModel.isEnabledNext.observeAsState()
    val isLoading             by viewModel.isLoading.observeAsState()
    val newOTP                by viewModel.newOTP.observeAsState()
    val isSuccessDialog       by viewModel.isSuccessDialog.observeAsState()

    val keyboardStatus = keyboardAsState()
    val isShowKeyboard = keyboardStatus.value == Keyboard.Opened

    Scaffold (
        topBar = {
            NavigationBar(
                screenTitle = "Sign Up",
                isEnabledBack = isLoading == false,
                onClickBack = onClickBack
            )
        },
        containerColor = white,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = defaultDimensions.medium)
                .padding(top = it.calculateTopPadding())
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(defaultDimensions.medium))

            Image(
                painter = painterResource(R.drawable.ic_bites_logo_full),
                contentDescription = "Bites logo",
                modifier = Modifier.width(180.dp)
            )

            Spacer(Modifier.height(defaultDimensions.medium))

            Column {
                // The selection is rebuilt on every recomposition at the end of the text, so the
                // caret stays after the last character even when formatting changes the length.
                val phoneNumberTextFieldValue = TextFieldValue(
                    text = formattedPhoneNumber ?: "",
                    selection = TextRange(formattedPhoneNumber?.length ?: 0)
                )

                CustomPhoneNumberInput(
                    title = "Mobile Number *",
                    value = phoneNumberTextFieldValue,
                    onValueChange = { newValue ->
                        viewModel.formattedPhoneNumber.value = newValue.text
                        viewModel.phoneNumber.value = newValue.text
                        viewModel.checkIsEnableNext()
                        val phoneNumberAsPhoneNumber = phoneNumber(newValue.text, networkCountryIso)
                        if (phoneNumberAsPhoneNumber != null) {
                            // After a successful parse, phoneNumber holds the formatNumberE164
                            // result used for submission and the dialog, while
                            // formattedPhoneNumber holds the formatNumberRFC3966 result shown in
                            // the field; checkIsEnableNext runs again because the value it
                            // inspects changed.
                            viewModel.phoneNumber.value = formatNumberE164(phoneNumberAsPhoneNumber)
                            viewModel.formattedPhoneNumber.value =
                                formatNumberRFC3966(phoneNumberAsPhoneNumber)
                            viewModel.checkIsEnableNext()
                        }
                            },
                    helperText = "MY (+60) or SG (+65) only",
                )
            }

            Button1(
                label = "Next",
                isPrimary = isEnabledNext ?: false,
                isLoading = isLoading ?: false,
                onClick = { viewModel.onSubmitNext() }
            )

            // While the keyboard is open, this tall spacer extends the scrollable column so the
            // field and button can be scrolled into view.
            if(isShowKeyboard) {
                Spacer(Modifier.height(420.dp))
            }
        }

        // The flag is cleared before navigating so the dialog does not show again on the next
        // recomposition; null values reach onClickNext as "-".
        AlertDialog (
            show = isSuccessDialog ?: false,
            title = "OTP Sent",
            message = "Please enter the 6-digit code that was sent to $phoneNumber",
            positiveText = "OK",
            onClickPositive = {
                viewModel.isSuccessDialog.value = false
                onClickNext(phoneNumber ?: "-", newOTP ?: "-")
            },
        )
    }
}

@Preview
@Composable
fun PreviewSignUpMobileScreen() {
    // Uses no-op callbacks, and the screen still obtains its view model through viewModel().
    SignUpMobileScreen(
        onClickBack = {},
        onClickNext = { _, _ -> }
    )
}
