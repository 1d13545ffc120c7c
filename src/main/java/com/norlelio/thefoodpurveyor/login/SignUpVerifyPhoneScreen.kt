/*
 * Runs a sign-up step where the user enters a mobile number, the app checks that the number is not
 * already registered, requests a one-time code and passes the number and code on. Each edit is
 * written into the view model's LiveData fields, and the screen observes those fields back as
 * Compose state. When the text parses as a phone number, it is rewritten to E.164 for storage and
 * RFC 3966 for display. The Next button chains checkIfPhoneNumberExists into sendOTP through
 * callbacks, and each outcome sets local dialog state. onClickNext is called only from the OK
 * button of the success dialog.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.Keyboard
import com.norlelio.thefoodpurveyor.tools.keyboardAsState
import com.norlelio.thefoodpurveyor.tools.formatNumberE164
import com.norlelio.thefoodpurveyor.tools.formatNumberRFC3966
import com.norlelio.thefoodpurveyor.tools.networkCountryIso
import com.norlelio.thefoodpurveyor.tools.phoneNumber
import com.norlelio.thefoodpurveyor.ui.components.AlertDialog
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomPhoneNumberInput
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.white

/**
 * onClickBack goes straight to the navigation bar. onClickNext receives the view model's
 * phoneNumber and the code returned by sendOTP, with "-" substituted when either is null.
 */
@ExperimentalAnimationApi
@Composable
fun SignUpVerifyPhoneScreen(onClickBack: () -> Unit, onClickNext: (String, String) -> Unit) {
    val viewModel: SignUpVerifyPhoneViewModel = viewModel()
    val scrollState = rememberScrollState()
    val formattedPhoneNumber by viewModel.formattedPhoneNumber.observeAsState()
    val phoneNumber by viewModel.phoneNumber.observeAsState()
    val isEnabledNext by viewModel.isEnabledNext.observeAsState()
    val isLoading by viewModel.isLoading.observeAsState()
    // Dialog flags and texts are held in remember state local to this composable, while the
    // entered number lives in the view model.
    var unableToLoginDialog by remember { mutableStateOf(false) }
    var unableToLoginDialogTitle by remember { mutableStateOf("") }
    var unableToLoginDialogMessage by remember { mutableStateOf("") }
    var isSuccessDialog by remember { mutableStateOf(false) }
    // "-" is a placeholder that remains if sendOTP reports success but supplies no code.
    var newOTP by remember { mutableStateOf("-") }

    val keyboardState by keyboardAsState()
    // This is used only to add spacing below the button while the keyboard is open.
    val isKeyboardShown = keyboardState == Keyboard.Opened

    Scaffold(
        topBar = {
            NavigationBar(screenTitle = "Sign Up", onClickBack = onClickBack)
        },
        containerColor = white
    ) { paddingValues ->

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = defaultDimensions.medium)
                .padding(top = paddingValues.calculateTopPadding())
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            Image(
                painter = painterResource(id = R.drawable.ic_bites_logo_full),
                contentDescription = "Bites logo",
                modifier = Modifier.width(180.dp)
            )

            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The field value is rebuilt on every recomposition with the caret placed at the
                // end of the text, so it stays at the end after the text is reformatted.
                val newText = TextFieldValue(
                    text = formattedPhoneNumber ?: "",
                    selection = TextRange(formattedPhoneNumber?.length ?: 0)
                )

                // The raw text is stored first so that unparseable partial input is still kept and
                // shown. A successful parse with the network country then overwrites both fields.
                CustomPhoneNumberInput(
                    title = "Mobile Number *",
                    value = newText,
                    onValueChange = {
                        viewModel.formattedPhoneNumber.value = it.text
                        viewModel.phoneNumber.value = it.text
                        viewModel.checkIsEnableNext()
                        phoneNumber(it.text, networkCountryIso)?.let { number ->
                            viewModel.phoneNumber.value = formatNumberE164(number)
                            // After this, phoneNumber holds the E.164 form while the field shows
                            // the RFC 3966 form. Next is re-checked because both values changed.
                            viewModel.formattedPhoneNumber.value =  formatNumberRFC3966(number)
                            viewModel.checkIsEnableNext()
                        }
                    }
                )
            }

            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            // isLoading is set before the callback chain starts, and every terminal branch below
            // sets it back to false.
            Button1(
                onClick = {
                    viewModel.isLoading.value = true
                    viewModel.checkIfPhoneNumberExists {
                        // Any Failure from the existence check is shown as "number already in
                        // use", whatever its cause.
                        when(it) {
                            is Outcome.Success -> {
                                // The code is requested only after the existence check has
                                // returned Success.
                                viewModel.sendOTP { result, otp ->
                                    viewModel.isLoading.value = false
                                    when(result) {
                                        is Outcome.Success -> {
                                            // The code is saved before the dialog opens so that
                                            // the dialog's OK handler can pass it to onClickNext.
                                            newOTP = otp ?: "-"
                                            isSuccessDialog = true
                                        }
                                        is Outcome.Failure -> {
                                            unableToLoginDialogTitle = "Unable to send OTP"
                                            // The generic text is used when the failure carries no
                                            // message.
                                            unableToLoginDialogMessage = result.message ?: "Something went wrong"
                                            unableToLoginDialog = true
                                        }
                                    }
                                }
                            }
                            is Outcome.Failure -> {
                                viewModel.isLoading.value = false
                                unableToLoginDialogTitle = "Number already in use"
                                unableToLoginDialogMessage = "Please use another number or try signing in instead."
                                unableToLoginDialog = true
                            }
                        }
                    }
                },
                label = "Next",
                isPrimary = isEnabledNext == true,
                isLoading = isLoading == true
            )

            // The 420 dp spacer lets the column scroll the button above the open keyboard.
            if(isKeyboardShown) {
                Spacer(modifier = Modifier.height(420.dp))
            }

        }

        // The dialog is composed only while its flag is true. Only the positive button clears the
        // flag, because onDismiss is empty.
        if(unableToLoginDialog) {
            AlertDialog(
                show = unableToLoginDialog,
                title = unableToLoginDialogTitle,
                message = unableToLoginDialogMessage,
                positiveText = stringResource(id = R.string.try_again),
                onClickPositive = { unableToLoginDialog = false },
                onDismiss = {}
            )
        }

        // OK closes this dialog and then navigates. The number passed on is the E.164 value if the
        // last edit parsed, and otherwise the raw text.
        if(isSuccessDialog) {
            AlertDialog(
                show = isSuccessDialog,
                title = "OTP Sent",
                message = "Please enter the 6-digit code that was sent to ${phoneNumber}",
                positiveText = "OK",
                onClickPositive = {
                    isSuccessDialog = false
                    onClickNext(phoneNumber ?: "-", newOTP ?: "-")
                },
                onDismiss = {}
            )
        }
    }
}
