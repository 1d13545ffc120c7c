/*
 * Shows the phone verification step: a view model built from the navigation args holds the phone
 * number, the typed code, the loading flags and the resend state as LiveData, and the screen
 * observes each one as Compose state. Typing writes the code back into the view model. Next runs
 * validateOTP and, only when that succeeds, runs updateProfile; only when both succeed does it
 * navigate on and clear the code. Any failure opens an error dialog instead. The resend link, its
 * spinner and the "OTP Sent" dialog follow the view model's flags, and the view model's counter is
 * stopped when the screen leaves composition.
 */
package com.norlelio.thefoodpurveyor.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.navigation.home.VerifyPhoneOTP
import com.norlelio.thefoodpurveyor.tools.Keyboard
import com.norlelio.thefoodpurveyor.tools.keyboardAsState
import com.norlelio.thefoodpurveyor.tools.showErrorDialog
import com.norlelio.thefoodpurveyor.ui.components.AlertDialog
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.CustomTextInput
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.darkGrey
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

@Composable
fun VerifyPhoneOTPScreen(
    args: VerifyPhoneOTP.VerifyPhoneOTPArgs,
    onClickBack: () -> Unit,
    onClickNext: () -> Unit
) {
    // Passes the name of the method that encloses the anonymous object, which is this composable,
    // as the screen name; the safe call hands on null when reflection finds no enclosing method.
    trackScreenView(object {}.javaClass.enclosingMethod?.name)
    // The factory's args are used only when the view model is first created for the current owner;
    // later recompositions get the same instance back.
    val viewModel: VerifyPhoneOTPViewModel = viewModel(factory = VerifyPhoneOTPFactory(args))
    val scrollState = rememberScrollState()
    // observeAsState yields null until the LiveData has a value, so the checks below compare with
    // == true or == false rather than reading the values as plain Booleans.
    val phoneNumber = viewModel.phoneNumber.observeAsState()
    val otp = viewModel.OTP.observeAsState()
    val isNextEnabled = viewModel.isEnabledNext.observeAsState()
    val otpDebug = viewModel.OTPDebug.observeAsState()
    val isLoading = viewModel.isLoading.observeAsState()
    val isLoadingResend = viewModel.isLoadingResendOTP.observeAsState()
    val resendButtonName = viewModel.resendOTPText.observeAsState()
    val isEnabledResend = viewModel.isEnableResend.observeAsState()
    val isSuccessDialog = viewModel.isSuccessDialog.observeAsState()
    // Used only to add scroll space at the bottom of the column while the keyboard is open.
    val keyboardStatus by keyboardAsState()
    val isKeyboardOpen = keyboardStatus == Keyboard.Opened

    // Keyed on Unit, so the effect is set up once per entry into composition; onDispose stops the
    // view model's counter when the screen leaves, so it does not keep running after navigation
    // away.
    DisposableEffect(Unit) {
        onDispose {
            viewModel.stopCounter()
        }
    }

    // Back is enabled only when isLoading is exactly false; a null value, before any emission,
    // disables it just as true does.
    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "Verify Mobile No",
                onClickBack = onClickBack,
                isEnabledBack = isLoading.value == false
            )
        },
        containerColor = white
    ) { paddingValues ->
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = defaultDimensions.medium)
                .padding(top = paddingValues.calculateTopPadding())
                .verticalScroll(scrollState)
        ) {
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Image(
                painter = painterResource(R.drawable.ic_bites_logo_full),
                contentDescription = "Bites logo",
                modifier = Modifier.width(180.dp)
            )
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                CustomTextInput(
                    title = "Please enter the 6-digit code that was sent to ${phoneNumber.value}",
                    value = otp.value ?: "",
                    keyboardType = KeyboardType.Phone,
                    onValueChange = {
                        if(it.length <= 6) {
                            // Input longer than six characters is dropped, so typing a seventh
                            // digit after "123456" keeps "123456". checkIsEnableNext still runs on
                            // every change, including rejected ones.
                            viewModel.OTP.value = it
                        }
                        viewModel.checkIsEnableNext()
                    },
                    textAlign = TextAlign.Center
                )
            }
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Button1(
                onClick = {
                    viewModel.validateOTP { outcome ->
                        when (outcome) {
                            is Outcome.Success -> {
                                // The profile update is reached only after the code validated, so
                                // a wrong code never changes the profile.
                                viewModel.updateProfile {
                                    when(it) {
                                        is Outcome.Success -> {
                                            onClickNext()
                                            // The code is cleared after the navigation callback
                                            // runs, so the field is empty if this screen is shown
                                            // again.
                                            viewModel.OTP.value = ""
                                        }
                                        is Outcome.Failure -> {
                                            // Profile failures show the title and message carried
                                            // by the outcome.
                                            showErrorDialog(it.title, it.message)
                                        }
                                    }
                                }
                            }
                            is Outcome.Failure -> {
                                // Any validation failure shows this fixed message, whatever the
                                // cause inside the outcome.
                                showErrorDialog("Code invalid", "The 6-digit code entered is not correct. Please try again.")
                            }
                        }
                    }
                },
                label = "Next",
                isPrimary = isNextEnabled.value == true,
                isLoading = isLoading.value == true
            )
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            when {
                isLoadingResend.value == true -> {
                    // While a resend is in progress, a 15 dp spinner takes the place of the resend
                    // text, so the link cannot be tapped twice.
                    CircularProgressIndicator(modifier = Modifier.size(15.dp), color = darkGrey, strokeWidth = 1.5.dp)
                }
                else -> {
                    // The label comes from the view model's resend text, and falls back to
                    // "Resend" while that is null.
                    CustomText(
                        text = resendButtonName.value ?: "Resend",
                        style = typography.subText,
                        color = if (isEnabledResend.value == true) darkGrey else lightGrey,
                        modifier = if (isEnabledResend.value == true) {
                            // The text is clickable only while resend is enabled. Otherwise it
                            // gets a plain Modifier and is drawn in light grey, so taps do
                            // nothing.
                            Modifier.clickable(onClick = { viewModel.onResendOTP() })
                        } else {
                            Modifier
                        }
                    )
                }
            }
            if (isKeyboardOpen) {
                // The extra 420 dp of height lets the column scroll far enough for the input,
                // button and resend link to move above the open keyboard.
                Spacer(modifier = Modifier.height(420.dp))
            }
        }
        // The dialog is driven by isSuccessDialog. Dismissing it sets the flag back to false, so
        // it stays closed on later recompositions until the view model raises it again.
        AlertDialog(
            show = isSuccessDialog.value == true,
            title = "OTP Sent",
            message = "Please enter the 6-digit code that was sent to ${phoneNumber.value}",
            positiveText = "OK",
            onDismiss = {
                viewModel.isSuccessDialog.value = false
            }
        )
    }
}
