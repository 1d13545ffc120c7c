/*
 * Shows the sign-up code entry screen and wires it to a SignUpOTPViewModel built from the
 * navigation args. Each LiveData field of the view model is observed as Compose state, so any
 * change recomposes the input, the Next button, the resend text and the dialog. User edits are
 * written straight back into the view model's LiveData. Next calls validateOTP; on success it
 * clears the code and passes the phone number to onClickNext, and on failure it shows an error
 * dialog. A DisposableEffect ties the resend countdown to the time the screen spends in
 * composition.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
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
import com.norlelio.thefoodpurveyor.navigation.login.RegisterMobileOTP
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
fun SignUpOTPScreen(args: RegisterMobileOTP.RegisterMobileOTPArgs, onClickBack: () -> Unit, onClickNext: (String) -> Unit) {
    // Passes the name of the method that encloses the anonymous object, which is this composable's
    // own function. The call sits in the body, not in an effect, so it runs again on every
    // recomposition.
    trackScreenView(object{}.javaClass.enclosingMethod?.name)
    // A new factory is built on each recomposition, but viewModel() reuses the instance already
    // held by the owner. The args therefore only take effect when the view model is first created.
    val factory = SignUpOTPFactory(args)
    val viewModel = viewModel<SignUpOTPViewModel>(factory = factory)
    val scrollState = rememberScrollState()
    // Every observed value is null until its LiveData first emits, which is why the reads below
    // fall back with ?: defaults.
    val phoneNumber = viewModel.phoneNumber.observeAsState()
    val otpInput = viewModel.OTP.observeAsState()
    val isEnableNext = viewModel.isEnabledNext.observeAsState()
    val otpDebug = viewModel.OTPDebug.observeAsState()
    val isLoading = viewModel.isLoading.observeAsState()
    val isLoadingResendOTP = viewModel.isLoadingResendOTP.observeAsState()
    val isSuccessDialog = viewModel.isSuccessDialog.observeAsState()
    val resendOTPText = viewModel.resendOTPText.observeAsState()
    val isEnableResend = viewModel.isEnableResend.observeAsState()
    val keyboardState by keyboardAsState()
    val isKeyboardOpen = keyboardState == Keyboard.Opened

    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "Sign Up",
                onClickBack = onClickBack,
                isEnabledBack = isLoading.value == false
            )
        },
        containerColor = white
    ) { paddingValue ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = defaultDimensions.medium)
                .padding(top = paddingValue.calculateTopPadding())
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(defaultDimensions.medium))
            Image(
                painter = painterResource(id = R.drawable.ic_bites_logo_full),
                contentDescription = "Bites logo",
                modifier = Modifier
                    .width(180.dp)
            )
            Spacer(Modifier.height(defaultDimensions.medium))
            Column(
                horizontalAlignment = Alignment.Start
            ) {
                CustomTextInput(
                    title = "Please enter the 6-digit code that was sent to ${phoneNumber.value}",
                    value = otpInput.value ?: "",
                    keyboardType = KeyboardType.Phone,
                    onValueChange = {
                        // Only accept input up to the six code digits
                        if (it.length <= 6) {
                            // An edit longer than six characters is dropped whole, so pasting
                            // "1234567" keeps the previous value. checkIsEnableNext still runs in
                            // both cases, so the Next state always tracks the current code.
                            viewModel.OTP.value = it
                        }
                        viewModel.checkIsEnableNext()
                    },
                    textAlign = TextAlign.Center
                )
            }
            Spacer(Modifier.height(defaultDimensions.medium))
            Button1(
                label = "Next",
                isLoading = isLoading.value ?: false,
                isPrimary = isEnableNext.value ?: false,
                onClick = {
                    viewModel.validateOTP {
                        // validateOTP reports its result through this callback as an Outcome, and
                        // the when covers both cases.
                        when (it) {
                            is Outcome.Failure -> {
                                showErrorDialog(
                                    title = "Code invalid",
                                    message = "The 6-digit code entered is not correct. Please try again."
                                )
                            }
                            is Outcome.Success -> {
                                // The code is cleared before navigating because the view model
                                // outlives this composition, so the field starts empty if the user
                                // comes back.
                                viewModel.OTP.value = ""
                                // If phoneNumber has not emitted yet, an empty string is passed
                                // on.
                                onClickNext(phoneNumber.value ?: "")
                            }
                        }
                    }
                }
            )
            Spacer(Modifier.height(defaultDimensions.medium))
            // While a resend request is running, the spinner replaces the resend text, so the text
            // cannot be tapped again until loading ends.
            if (isLoadingResendOTP.value == true) {
                CircularProgressIndicator(
                    modifier = Modifier.size(15.dp),
                    color = darkGrey,
                    strokeWidth = 1.5.dp
                )
            } else {
                CustomText(
                    text = resendOTPText.value ?: "",
                    style = typography.subText,
                    color = if (isEnableResend.value == true) darkGrey else lightGrey,
                    modifier = if (isEnableResend.value == true) {
                        // The click handler is attached only when isEnableResend is true. A null
                        // or false value gives a plain Modifier and the lighter colour.
                        Modifier.clickable { viewModel.onResendOTP() }
                    } else {
                        Modifier
                    }
                )
            }
            if (isKeyboardOpen) {
                // While the keyboard is open, this extra space lets the scrolling column move the
                // input and the Next button above it.
                Spacer(Modifier.height(420.dp))
            }
        }
        // The dialog shows while isSuccessDialog is true. Setting it to false on OK hides it on
        // the next recomposition.
        AlertDialog(
            show = isSuccessDialog.value ?: false,
            title = "OTP Sent",
            message = "Please enter the 6-digit code that was sent to ${phoneNumber.value}",
            positiveText = "OK",
            onClickPositive = { viewModel.isSuccessDialog.value = false }
        )
    }

    // Keyed on Unit, so this runs once per entry into composition; leaving the screen stops the
    // resend counter and coming back resumes it from the seconds it had left.
    DisposableEffect(Unit) {
        // The counter restarts only when the stored time left is above zero. A null or zero
        // timerValue means the countdown has finished, so re-entering the screen starts nothing.
        viewModel.timerValue.value?.let { if (it > 0) viewModel.startCounter(it) }
        onDispose {
            // Stopping here keeps the counter from updating the view model after the screen leaves
            // composition.
            viewModel.stopCounter()
        }
    }
}
