/*
 * Shows the phone OTP verification screen and drives it through a view model built from the screen
 * arguments. The input, the Next button and the resend link all read LiveData from that view
 * model, and they write back to it the OTP, the loading flags and the debug OTP. Tapping Next runs
 * isValidOTP and then, only when that reports valid, updateProfile. Every branch of that chain
 * clears isLoading. A 60-second countdown gates the resend link, and one shared error dialog plus
 * a success dialog report the results through remembered flags.
 */
package com.norlelio.thefoodpurveyor.login

import android.os.CountDownTimer
import androidx.compose.animation.ExperimentalAnimationApi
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.Keyboard
import com.norlelio.thefoodpurveyor.tools.keyboardAsState
import com.norlelio.thefoodpurveyor.ui.components.AlertDialog
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.CustomTextInput
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.darkGrey
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

/**
 * Emits UI only, so onClickNext is invoked just after a successful profile update, and onClickBack
 * is handed straight to the top bar.
 */
@ExperimentalAnimationApi
@Composable
fun VerifyPhoneOTPScreen (
    arguments: VerifyPhoneOTPArgs,
    onClickBack: () -> Unit,
    onClickNext: () -> Unit
) {

    // The factory passes the arguments into the view model, and viewModel() returns the same
    // instance to later recompositions within the same owner.
    val viewModel = viewModel<VerifyPhoneOTPViewModel>(
        factory = VerifyPhoneOTPFactory(verifyPhoneOTPArgs = arguments)
    )

    val scrollState = rememberScrollState()

    // observeAsState yields null until each LiveData holds a value, which is why the values below
    // are compared with == true or defaulted with ?: "".
    val phoneNumber by viewModel.phoneNumber.observeAsState()
    val otp by viewModel.OTP.observeAsState()
    val isEnabledNext by viewModel.isEnabledNext.observeAsState()
    val otpDebug by viewModel.OTPDebug.observeAsState()
    val isLoading by viewModel.isLoading.observeAsState()
    val isLoadingResendOTP by viewModel.isLoadingResendOTP.observeAsState()

    // One dialog serves both the invalid-OTP case and failure outcomes, so its title and message
    // are set before the flag that shows it.
    var unableToLoginDialog by remember { mutableStateOf(false) }
    var unableToLoginDialogTitle by remember { mutableStateOf("") }
    var unableToLoginDialogMessage by remember { mutableStateOf("") }

    // This placeholder is visible only until the countdown's first tick overwrites it.
    var resendOTPText by remember { mutableStateOf("Resend") }
    // Resend stays disabled from the first frame until the countdown finishes.
    var isEnableResend by remember { mutableStateOf(false) }
    var isSuccessDialog by remember { mutableStateOf(false) }

    val keyboard by keyboardAsState()
    val isKeyboardShown = keyboard == Keyboard.Opened

    // Each call starts a new 60000 ms timer that ticks every 1000 ms and writes to remembered
    // state, so each tick recomposes the resend text.
    fun startCounter() {
        object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // 59500 ms left shows as "59s" because integer division
                // truncates.
                val secondLeft = millisUntilFinished / 1000
                resendOTPText = "Resend OTP ...in ${secondLeft}s"
                isEnableResend = false
            }

            /**
             * Re-enabling resend here is what makes the resend link clickable again.
             */
            override fun onFinish() {
                resendOTPText = "Resend OTP"
                isEnableResend = true
            }
        }.start()
    }

    // The Unit key makes this run once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        startCounter()
    }

    Scaffold (
        topBar = {
            NavigationBar (
                screenTitle = "Verify Mobile No",
                onClickBack = onClickBack
            )
        },
        containerColor = white
    ) {

        // The top padding comes from the Scaffold's inner padding, so the content starts below the
        // navigation bar.
        Column (
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = defaultDimensions.medium)
                .padding(top = it.calculateTopPadding())
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            Image(
                painter = painterResource(R.drawable.ic_bites_logo_full),
                contentDescription = "Bites logo",
                modifier = Modifier
                    .width(180.dp)
            )

            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            Column (
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                CustomTextInput(
                    title = "Please enter the 6-digit code that was sent to ${phoneNumber}",
                    value = otp ?: "",
                    keyboardType = KeyboardType.Phone,
                    onValueChange = {
                        if (it.length <= 6) {
                            viewModel.OTP.value = it
                        }
                        viewModel.checkIsEnableNext()
                    },
                    textAlign = TextAlign.Center
                )
            }

            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            // A null from the observed LiveData counts as false for both flags.
            val isEnabled = isEnabledNext == true
            val isLoading = isLoading == true

            Button1(
                label = "Next",
                onClick = {
                    viewModel.isLoading.value = true
                    viewModel.isValidOTP { isValid -> if (isValid) {
                        viewModel.updateProfile { outcome ->
                            if (outcome is Outcome.Success) {
                                viewModel.isLoading.value = false
                                // The OTP is cleared before navigating, so the view model no
                                // longer holds the used code.
                                viewModel.OTP.value = ""
                                onClickNext.invoke()
                            } else if (outcome is Outcome.Failure) {
                                viewModel.isLoading.value = false
                                unableToLoginDialogTitle = "Error"
                                // When the failure carries no message, the error code's string
                                // form is shown instead.
                                unableToLoginDialogMessage = outcome.message ?: outcome.errorCode.toString()
                                unableToLoginDialog = true
                            }
                        }
                    } else {
                        // An invalid OTP never reaches updateProfile and instead reuses the shared
                        // error dialog with a fixed text.
                        viewModel.isLoading.value = false
                        unableToLoginDialogTitle = "Invalid OTP"
                        unableToLoginDialogMessage = "Please enter a valid OTP"
                        unableToLoginDialog = true
                    } }
                },
                isPrimary = isEnabled,
                isLoading = isLoading,
            )

            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            // While a resend request is in flight, a small spinner replaces the resend text
            // entirely.
            if (isLoadingResendOTP == true) {
                CircularProgressIndicator(
                    modifier = Modifier.size(15.dp),
                    color = darkGrey,
                    strokeWidth = 1.5.dp
                )
            } else {
                CustomText(
                    text = resendOTPText,
                    style = typography.subText,
                    color = if (isEnableResend) darkGrey else lightGrey,
                    modifier = if (isEnableResend) {
                        // The click handler is attached only when resend is enabled, so a
                        // greyed-out link ignores taps.
                        Modifier.clickable {
                            viewModel.isLoadingResendOTP.value = true
                            // The loading flag is cleared before branching, so the spinner goes
                            // away for either outcome. On success the returned OTP goes into
                            // OTPDebug, the countdown restarts and disables resend for another 60
                            // seconds, and the success dialog opens.
                            viewModel.sendOTP { outcome, otp ->
                                viewModel.isLoadingResendOTP.value = false
                                if (outcome is Outcome.Success) {
                                    viewModel.OTPDebug.value = otp
                                    startCounter()
                                    isSuccessDialog = true
                                } else if (outcome is Outcome.Failure) {
                                    // Resend failures reuse the login error dialog, with the same
                                    // fallback from message to error code.
                                    unableToLoginDialogTitle = "Error"
                                    unableToLoginDialogMessage = outcome.message ?: outcome.errorCode.toString()
                                    unableToLoginDialog = true
                                }
                            }
                        }
                    } else Modifier
                )
            }

            // Extra room so the content can scroll above the soft keyboard
            if (isKeyboardShown) {
                Spacer(modifier = Modifier.height(420.dp))
            }
        }

        // onDismiss does nothing, so this dialog closes only through its positive button.
        if (unableToLoginDialog) {
            AlertDialog(
                show = unableToLoginDialog,
                title = unableToLoginDialogTitle,
                message = unableToLoginDialogMessage,
                positiveText = stringResource(R.string.try_again),
                onClickPositive = {
                    unableToLoginDialog = false
                },
                onDismiss = {  }
            )
        }

        // This dialog likewise closes only when OK clears isSuccessDialog; it repeats the phone
        // number that the view model currently holds.
        if (isSuccessDialog) {
            AlertDialog(
                show = isSuccessDialog,
                title = "OTP Sent",
                message = "Please enter the 6-digit code that was sent to ${phoneNumber}",
                positiveText = "OK",
                onClickPositive = {
                    isSuccessDialog = false
                },
                onDismiss = {  }
            )
        }

    }

}
