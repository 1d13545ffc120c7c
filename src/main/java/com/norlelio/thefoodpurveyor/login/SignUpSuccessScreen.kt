/*
 * Shows the screen that follows registration: it asks the user to confirm their email, shows the
 * address from the view model, and offers an OK button plus a "Resend verification link" action.
 * The resend link stays disabled during a 60-second countdown run by startCounter, which writes
 * the link text and the enabled flag straight into the screen's Compose state. Tapping the enabled
 * link sets the loading flag, asks the model for an encrypted string and then sends the resend
 * request. When the send succeeds, a dialog opens and the countdown starts again; when either step
 * fails, a toast shows instead.
 */
package com.norlelio.thefoodpurveyor.login

import android.os.CountDownTimer
import android.widget.Toast
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.navigation.login.RegisterDone
import com.norlelio.thefoodpurveyor.tools.showSimpleToast
import com.norlelio.thefoodpurveyor.ui.components.AlertDialog
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.body2Bold
import com.norlelio.thefoodpurveyor.ui.theme.darkGrey
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

/**
 * The view model is built by a factory from the navigation arguments. The OK button passes
 * arguments.email, not the observed email value, so it works even before the model's LiveData
 * emits.
 */
@ExperimentalAnimationApi
@Composable
fun SignUpSuccessScreen(
    arguments: RegisterDone.RegisterDoneArgs,
    onClickOK: (email: String) -> Unit
) {
    // view models
    val model: SignUpSuccessViewModel = viewModel(factory = SignUpSuccessFactory(arguments))
    // live data observers
    val email = model.email.observeAsState()
    // This is a nullable Boolean; a null value (nothing emitted yet) is treated as not loading by
    // the check further down.
    val isLoadingResendEmail = model.isLoadingResendEmail.observeAsState()
    // States
    val resendEmailText = remember { mutableStateOf("Resend verification link") }
    // Starts false so the link is disabled from the first frame, before the timer's first tick
    // reaches it.
    val isEnableResend = remember { mutableStateOf(false) }
    val isSuccessDialog = remember { mutableStateOf(false) }
    val successDialogTitle = remember { mutableStateOf("") }
    val successDialogMessage = remember { mutableStateOf("") }
    // The dialog's OK action is kept in state so it can be set when the dialog is shown; the
    // default is a no-op.
    val successDialogFunction = remember { mutableStateOf<(() -> Unit)>({}) }

    val scrollState = rememberScrollState()

    // start a timer
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once when the screen enters composition. startCounter returns
        // at once, and the timer object it creates is not stored here, so this effect never
        // cancels it.
        startCounter(resendEmailText, isEnableResend)
    }

    // launch the UI
    Scaffold(
        topBar = { TopBarRegister() },
        containerColor = white
    ) { outerPadding ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = defaultDimensions.medium)
                .padding(top = outerPadding.calculateTopPadding())
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // instructions
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            CustomText(
                text = "Please complete your registration by tapping on the verification link sent to you at",
                style = typography.body2,
            )
            // email
            CustomText(
                text = email.value ?: "",
                style = typography.body2Bold,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // OK and resend text
            Button1(
                onClick = remember(onClickOK, arguments) { { onClickOK(arguments.email) } }, // stops recompositions
                label = "OK"
            )
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // The comparison is with true because the observed value can be null.
            if (isLoadingResendEmail.value == true) {
                CircularProgressIndicator(
                    modifier = Modifier.size(15.dp),
                    color = darkGrey,
                    strokeWidth = 1.5.dp
                )
            } else {
                // The label and colour track the timer: for example "Resend verification link
                // ...42s" in light grey while counting, then plain text in dark grey once enabled.
                CustomText(
                    text = resendEmailText.value,
                    style = typography.subText,
                    color = if (isEnableResend.value) darkGrey else lightGrey,
                    modifier = if (isEnableResend.value) {
                        // The click handler is attached only while the link is enabled, so taps
                        // during the countdown do nothing. Once tapped, the spinner replaces the
                        // link, which blocks repeat taps until loading is cleared.
                        Modifier.clickable(
                            onClick = {
                                model.isLoadingResendEmail.value = true
                                model.getEncryptedString { outcome, encryptedEmail ->
                                    // process success or failure
                                    when (outcome) {
                                        is Outcome.Success -> {
                                            // A null encrypted string is sent as an empty string.
                                            // The loading flag is cleared in this callback for
                                            // both outcomes.
                                            model.sendResendVerificationEmail(
                                                encryptedString = encryptedEmail ?: "",
                                                callback = {
                                                    model.isLoadingResendEmail.value = false
                                                    when (it) {
                                                        is Outcome.Success -> {
                                                            // show a success dialog
                                                            successDialogTitle.value = "Please check your email"
                                                            // This reads the observed email when the send
                                                            // completes; a null value would appear as "null"
                                                            // through Kotlin string templating.
                                                            successDialogMessage.value = "A new verification link has been sent to ${email.value}."
                                                            successDialogFunction.value = { isSuccessDialog.value = false }
                                                            // The title, message and action are set before the
                                                            // show flag, so the dialog appears with its content
                                                            // already filled in.
                                                            isSuccessDialog.value = true
                                                            // restart the timer
                                                            startCounter(resendEmailText, isEnableResend)
                                                        }
                                                        is Outcome.Failure -> {
                                                            // The timer is not restarted on failure, so the link
                                                            // stays enabled for another try.
                                                            showSimpleToast(it.message, Toast.LENGTH_LONG)
                                                        }
                                                    }
                                                }
                                            )
                                        }
                                        is Outcome.Failure -> {
                                            // The send step never runs on this path, so loading
                                            // must be cleared here or the spinner would stay.
                                            model.isLoadingResendEmail.value = false
                                            showSimpleToast(outcome.message, Toast.LENGTH_LONG)
                                        }
                                    }
                                }
                            }
                        )
                    } else {
                        Modifier
                    }
                )
            }
        }
        // success dialog
        if (isSuccessDialog.value) {
            // The OK action hides the dialog by setting isSuccessDialog to false. Dismiss requests
            // are passed a no-op.
            AlertDialog(
                show = isSuccessDialog.value,
                title = successDialogTitle.value,
                message = successDialogMessage.value,
                positiveText = "OK",
                onClickPositive = successDialogFunction.value,
                onDismiss = {}
            )
        }
    }
}

/**
 * Counts down 60 seconds in one-second ticks, writing the link label and keeping the link disabled
 * until it finishes. Each call creates and starts a new timer.
 */
private fun startCounter(
    resendEmailText: MutableState<String>,
    isEnableResend: MutableState<Boolean>
) {
    // 60 * 1000 gives 60,000 ms in total, with a tick every 1,000 ms.
    object: CountDownTimer(60 * 1000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates: 42,700 ms left gives 42.
            val secondsRemaining = millisUntilFinished / 1000
            resendEmailText.value = "Resend verification link ..." + secondsRemaining + "s"
            // Set on every tick so that a restarted countdown disables the link again even though
            // it was enabled.
            isEnableResend.value = false
        }
        override fun onFinish() {
            // Restores the plain label and enables the link, which makes it clickable again.
            resendEmailText.value = "Resend verification link"
            isEnableResend.value = true
        }
    }.start()
}
