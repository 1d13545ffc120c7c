/*
 * Shows a sign-in screen that collects an email and, when Next is pressed, runs two asynchronous
 * steps through SignInWithFBGoogleViewModel: first getEncryptedString, then
 * sendForgotPasswordEmail with its result. The email, button state and loading flag live in the
 * view model as LiveData and are observed here as Compose state. Every outcome of the chain feeds
 * one shared alert dialog, whose title, message and OK action are held in remembered local state
 * and filled in before the dialog is switched on.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.ScrollState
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.Keyboard
import com.norlelio.thefoodpurveyor.tools.getStringSafely
import com.norlelio.thefoodpurveyor.tools.keyboardAsState
import com.norlelio.thefoodpurveyor.ui.components.AlertDialog
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.CustomTextInput
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

/**
 * onClickBack goes straight to the navigation bar, while onClickOK is only called with the entered
 * email when the user confirms the dialog after a successful send.
 */
@Composable
@ExperimentalAnimationApi
fun SignInWithFBGoogleScreen(
    onClickBack: () -> Unit,
    onClickOK: (String) -> Unit
) {

    // viewModel() returns the instance scoped to the current owner, so the typed email and loading
    // flag persist across recompositions of this screen.
    val viewModel: SignInWithFBGoogleViewModel = viewModel()

    val scrollState: ScrollState = rememberScrollState()

    // observeAsState yields null until the LiveData holds a value, which is why the input and
    // callbacks fall back to an empty string.
    val email by viewModel.email.observeAsState()

    // A null observed value counts as false through the == true comparisons passed to Button1.
    val isEnabledNext by viewModel.isEnabledNext.observeAsState()
    val isLoading by viewModel.isLoading.observeAsState()

    // The four remembered states form one dialog model: each branch below writes the title,
    // message and OK action, then sets isDialog last so the dialog appears with its fields already
    // set.
    var isDialog = remember { mutableStateOf(false) }
    var dialogTitle = remember { mutableStateOf("") }
    var dialogMessage = remember { mutableStateOf("") }
    var dialogFunction = remember { mutableStateOf({}) }

    // Recomputed on each recomposition; it only controls the extra spacer at the bottom of the
    // column.
    val isKeyboardShown: Boolean = keyboardAsState().value == Keyboard.Opened

    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "Sign In",
                onClickBack = onClickBack
            )
        },
        bottomBar = { },
        containerColor = white,
        content = { it ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = defaultDimensions.medium)
                    .padding(top = it.calculateTopPadding())
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(Modifier.height(defaultDimensions.medium))

                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    CustomText(
                        text = "Please enter the email associated with your Facebook / Google account:",
                        style = typography.body2
                    )
                    // Each keystroke writes the new text into the view model first and then calls
                    // checkIsEnableNext, so the check runs against the updated email.
                    CustomTextInput(
                        value = email ?: "",
                        label = "e.g. janedoe@email.com",
                        keyboardType = KeyboardType.Email,
                        onValueChange = {
                            viewModel.email.value = it
                            viewModel.checkIsEnableNext()
                        },
                    )
                }

                Spacer(Modifier.height(defaultDimensions.small))

                // The loading flag is raised before the chain starts and is lowered in each
                // terminal branch, on success or failure of either step.
                Button1(
                    label = "Next",
                    isPrimary = isEnabledNext == true,
                    isLoading = isLoading == true,
                    onClick = {

                        viewModel.isLoading.value = true

                        viewModel.getEncryptedString { outcome, encryptedString ->

                            if (outcome is Outcome.Success) {

                                // Runs only when the first step succeeds; a null encrypted string
                                // is passed on as an empty one.
                                viewModel.sendForgotPasswordEmail(
                                    encryptedString = encryptedString ?: "",
                                    callback = { sendOutcome ->

                                        viewModel.isLoading.value = false

                                        if (sendOutcome is Outcome.Success) {

                                            // email is read through its state delegate when this
                                            // callback runs, so the message and the onClickOK
                                            // argument use the value current at that moment.
                                            dialogTitle.value = "Please check your email"

                                            dialogMessage.value =
                                                "Your password reset instructions has been sent to $email."

                                            // On success the OK action navigates onward instead of
                                            // clearing isDialog.
                                            dialogFunction.value = {
                                                onClickOK(email ?: "")
                                            }

                                            isDialog.value = true

                                        } else if (sendOutcome is Outcome.Failure) {

                                            dialogTitle.value = "Error"

                                            // A failure with no message leaves the dialog body
                                            // empty.
                                            dialogMessage.value = sendOutcome.message ?: ""

                                            // On a send error the OK action only closes the
                                            // dialog, so the user stays on the screen and can try
                                            // again.
                                            dialogFunction.value = { isDialog.value = false }

                                            isDialog.value = true
                                        }
                                    }
                                )

                            } else if (outcome is Outcome.Failure) {

                                // If the first step fails, no email is sent, and the fixed
                                // details_incorrect string is shown in place of any message from
                                // the outcome.
                                viewModel.isLoading.value = false

                                dialogTitle.value = "Error"

                                dialogMessage.value = getStringSafely(R.string.details_incorrect)

                                dialogFunction.value = { isDialog.value = false }

                                isDialog.value = true
                            }
                        }
                    }
                )

                Spacer(Modifier.height(defaultDimensions.small))

                CustomText(
                    text = "Pressing ‘next’ will allow you to reset you Bites password. You can then sign in with your email and new password.",
                    style = typography.subText,
                    textAlign = TextAlign.Center
                )

                Spacer(Modifier.height(defaultDimensions.large))

                NotSignedInContactUsSection()

                // Extra room so the content can scroll above the on-screen keyboard
                if (isKeyboardShown) {
                    // Gives the column 420dp of extra scroll range while the keyboard is open, so
                    // the lower content can be scrolled up above it.
                    Spacer(Modifier.height(420.dp))
                }
            }

            if (isDialog.value) {
                // onDismiss is a no-op, so isDialog only changes through dialogFunction, and that
                // happens only in the error branches, where the action sets isDialog to false.
                AlertDialog(
                    show = isDialog.value,
                    title = dialogTitle.value,
                    message = dialogMessage.value,
                    positiveText = stringResource(R.string.ok),
                    onClickPositive = dialogFunction.value,
                    onDismiss = { }
                )
            }
        }
    )
}
