/*
 * Shows the screen after sign-up that asks the user to tap the emailed verification link, with an
 * OK button and a resend link that is locked by a 60-second countdown. SignUpDoneScreen gets a
 * view model built from the navigation args and observes its email and loading LiveData. The
 * countdown label, resend flag and dialog fields live in remembered MutableState objects, which
 * startCounter writes from a CountDownTimer. The countdown starts once on first composition and
 * starts again after each successful resend. A resend first asks the view model for an encrypted
 * string and then sends the email with it; success opens a dialog and failure shows a toast.
 */
package com.norlelio.thefoodpurveyor.login

import android.os.CountDownTimer
import android.widget.Toast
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
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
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

@Composable
fun SignUpDoneScreen(args: RegisterDone.RegisterDoneArgs?, onClickOK: (String) -> Unit) {
    // Passes the name of the method that encloses the anonymous object's class, which is this
    // composable's JVM method, or null if none is found.
    trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // A new factory is made on every recomposition, but viewModel() uses it only when no view
    // model exists yet for this owner, so args take effect only on first creation.
    val factory = SignUpDoneFactory(args)
    val viewModel: SignUpDoneViewModel = viewModel(factory = factory)
    val email: State<String?> = viewModel.email.observeAsState()
    val isLoadingResendEmail = viewModel.isLoadingResendEmail.observeAsState()

    // The LaunchedEffect counter replaces this text on its first tick.
    val resendEmailText = remember { mutableStateOf("Resend verification link") }
    // Starts false so the link cannot be tapped before the first countdown ends.
    val isEnableResend = remember { mutableStateOf(false) }

    val showDialog = remember { mutableStateOf(false) }
    val dialogTitle = remember { mutableStateOf("") }
    val dialogMessage = remember { mutableStateOf("") }
    // Holds the dialog's dismiss action; the success path sets it to hide the dialog.
    val dialogDismiss = remember { mutableStateOf({ }) }

    val scrollState = rememberScrollState()

    // Reads email.value when the lambda runs, not when it is created, so the dialog names the
    // address the view model holds at that moment.
    val resendEmailLink: () -> Unit = remember(viewModel, email) {
        {
            // Set before the async call so the link is swapped for the spinner, which blocks
            // repeat taps while the request runs.
            viewModel.isLoadingResendEmail.value = true
            viewModel.getEncryptedString { outcome, encryptedString ->
                when (outcome) {
                    is Outcome.Success -> {
                        // A null encrypted string is sent as an empty string.
                        viewModel.sendResendVerificationEmail(encryptedString ?: "") {
                            // Cleared before checking the outcome, so the spinner goes away on
                            // both success and failure.
                            viewModel.isLoadingResendEmail.value = false
                            when (it) {
                                is Outcome.Success -> {
                                    dialogTitle.value = "Please check your email"
                                    dialogMessage.value =
                                        "A new verification link has been sent to ${email.value}. \n\nCan't find our email? Check your Junk, Spam or Promotions folder."
                                    dialogDismiss.value = {
                                        showDialog.value = false
                                    }
                                    showDialog.value = true
                                    // Only a success restarts the countdown; after a failure the
                                    // link stays enabled so the user can retry at once.
                                    startCounter(
                                        resendEmailText,
                                        isEnableResend,
                                    )
                                }

                                is Outcome.Failure -> {
                                    showSimpleToast(it.message, Toast.LENGTH_LONG)
                                }
                            }
                        }
                    }

                    is Outcome.Failure -> {
                        // Cleared here as well, because the send step, which would otherwise clear
                        // it, never runs.
                        viewModel.isLoadingResendEmail.value = false
                        showSimpleToast(outcome.message, Toast.LENGTH_LONG)
                    }
                }
            }
        }
    }

    // Uses the email from the args, not the view model's copy, and sends "-" when args or its
    // email is null.
    val onOkClicked: () -> Unit = {
        onClickOK(args?.email ?: "-")
    }

    // The Unit key makes this run once when the screen enters composition; recompositions do not
    // start another timer.
    LaunchedEffect(Unit) {
        startCounter(
            resendEmailText,
            isEnableResend
        )
    }

    Scaffold(
        topBar = {
            customTopBar(
                title = "",
                isBack = true,
                hideLogo = true,
                addShadow = false,
                null
            )
        },
        containerColor = white
    ) { innerPadding ->
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = defaultDimensions.medium)
                .padding(
                    top = innerPadding.calculateTopPadding()
                )
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            CustomText(
                "Please complete your registration by tapping on the verification link sent to you at",
                style = typography.body2
            )
            CustomText(
                email.value ?: "",
                modifier = Modifier.fillMaxWidth(),
                style = typography.body2Bold
            )
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Button1(
                onOkClicked,
                "OK"
            )
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // observeAsState gives null until the first value arrives, so comparing with true
            // treats null as not loading.
            if (isLoadingResendEmail.value == true)
                CircularProgressIndicator(
                    modifier = Modifier.size(15.dp),
                    color = darkGrey,
                    strokeWidth = 1.5.dp
                )
            else
                CustomText(
                    resendEmailText.value,
                    modifier = if (isEnableResend.value) Modifier.clickable(onClick = resendEmailLink) else Modifier,
                    style = typography.subText,
                    color = if (isEnableResend.value) darkGrey else lightGrey,
                )
            // The dialog is composed only while showDialog is true; its dismiss action sets it
            // back to false.
            if (showDialog.value) {
                AlertDialog(
                    show = true,
                    title = dialogTitle.value,
                    message = dialogMessage.value,
                    positiveText = "OK",
                    onDismiss = dialogDismiss.value,
                )
            }
        }
    }
}


private fun startCounter(
    resendEmailText: MutableState<String>,
    isEnableResend: MutableState<Boolean>
) {
    // The first onTick fires right after start(); the remaining time is divided by 1000 with
    // truncation, so 59400 ms shows as "59s".
    object : CountDownTimer(60000, 1000) { // 60 seconds total, tick every 1 second
        override fun onTick(millisUntilFinished: Long) {
            val seconds = millisUntilFinished / 1000
            resendEmailText.value = "Resend verification link ...${seconds}s"
            // Set on every tick, so the link stays disabled for the whole countdown, even if a
            // second timer is running.
            isEnableResend.value = false
        }

        /**
         * Restores the plain label and enables tapping once the 60 seconds are up.
         */
        override fun onFinish() {
            resendEmailText.value = "Resend verification link"
            isEnableResend.value = true
        }
    }.start()
}
