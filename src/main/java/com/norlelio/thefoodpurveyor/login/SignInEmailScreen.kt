/*
 * Jetpack Compose screen for signing in with an email and password. A SignInEmailViewModel built
 * from the navigation arguments holds the email, password and sign-in-enabled flag as LiveData.
 * Each text edit writes straight into that LiveData and asks the model to recompute the flag. The
 * Sign In button calls model.login with a callback. On success the callback calls onClickSignIn;
 * on failure it fills local dialog state that shows an alert. Loading and dialog state are local
 * Compose state, while the back, forgot-password and resend-verification actions are passed to the
 * caller.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.navigation.login.LoginPassword
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.Keyboard
import com.norlelio.thefoodpurveyor.tools.getStringSafely
import com.norlelio.thefoodpurveyor.tools.keyboardAsState
import com.norlelio.thefoodpurveyor.ui.components.AlertDialog
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomPasswordInput
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.CustomTextInput
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

/**
 * Draws the screen from view-model state and hands navigation to the caller's lambdas; only
 * onClickForgotPassword and onClickResendVerification must be supplied, while the other callbacks
 * default to doing nothing.
 */
@ExperimentalAnimationApi
@Composable
fun SignInEmailScreen(
    arguments: LoginPassword.LoginPasswordArgs,
    onClickBack: () -> Unit = {},
    onClickSignIn: () -> Unit = {},
    onClickSignUp: () -> Unit = {},
    onClickForgotPassword: () -> Unit,
    onClickResendVerification: () -> Unit,
) {
    // The factory only matters the first time; viewModel returns the instance already scoped to
    // the current ViewModelStoreOwner on later recompositions, so new arguments do not rebuild the
    // model.
    val factory: SignInEmailFactory =
        SignInEmailFactory(arguments)

    val model: SignInEmailViewModel = viewModel(factory = factory)

    val scrollState = rememberScrollState()

    // observeAsState yields null until the LiveData holds a value, which is why the inputs below
    // fall back to an empty string.
    val email by model.email.observeAsState()
    val password by model.password.observeAsState()
    val isEnabledSignIn by model.isEnabledSignIn.observeAsState()

    // remember keeps these values across recompositions only; they are not saved through
    // configuration changes or process death.
    var unableToLoginDialog by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(false) }

    var unableToLoginDialogTitle by remember { mutableStateOf("") }
    var unableToLoginDialogMessage by remember { mutableStateOf("") }

    // Re-read on each recomposition; it only controls the extra bottom spacer.
    val isKeyboardShown = keyboardAsState().value == Keyboard.Opened


    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "Email Sign In",
                onClickBack = onClickBack,
            )
        },
        bottomBar = {},
        containerColor = white,
    )
    { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = defaultDimensions.medium)
                .padding(top = innerPadding.calculateTopPadding())
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(defaultDimensions.medium))

            Column(
                horizontalAlignment = Alignment.Start
            ) {
                // The new value must be stored before checkIsEnableSignIn runs, so the check sees
                // the text just typed.
                CustomTextInput(
                    title = "Email",
                    value = email ?: "",
                    label = "e.g. janedoe@email.com",
                    keyboardType = KeyboardType.Email,
                    onValueChange = {
                        model.email.value = it
                        model.checkIsEnableSignIn()
                    }
                )

            }

            // Same write-then-recheck order as the email field, so the sign-in flag follows both
            // inputs.
            CustomPasswordInput(
                title = stringResource(id = R.string.password),
                value = password ?: "",
                keyboardType = KeyboardType.Password,
                onValueChange = {
                    model.password.value = it
                    model.checkIsEnableSignIn()
                },
            )

            Spacer(Modifier.height(defaultDimensions.small))

            // isEnabledSignIn only feeds isPrimary here; this code does not skip the click when
            // the flag is false. isLoading is set before the call and cleared first in the
            // callback, whatever the outcome.
            Button1(
                onClick = {
                    isLoading = true
                    model.login() { response ->
                        isLoading = false
                        // An outcome that is neither Success nor Failure leaves the dialog closed
                        // and does nothing else.
                        if (response is Outcome.Success) {
                            onClickSignIn()
                        } else if (response is Outcome.Failure) {
                            // A failure reported with response code 200 shows the incorrect-details message
                            if (response.responseCode == 200) {
                                // stringResource is composable and cannot be called inside this
                                // callback, so the text is resolved through getStringSafely.
                                unableToLoginDialogTitle = getStringSafely(R.string.unable_to_login)
                                unableToLoginDialogMessage =
                                    getStringSafely(R.string.details_incorrect)
                                unableToLoginDialog = true
                            } else {
                                // The server's own title and message are shown as they are; if
                                // they are nullable, toString turns a null into the literal text
                                // "null".
                                unableToLoginDialogTitle = response.title.toString()
                                unableToLoginDialogMessage = response.message.toString()
                                unableToLoginDialog = true
                            }
                        }
                    }
                },
                label = "Sign In",
                isPrimary = isEnabledSignIn == true,
                isLoading = isLoading,
            )

            Spacer(Modifier.height(defaultDimensions.medium))

            // SpaceBetween pushes the two links to opposite edges of the full-width row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                CustomText(
                    text = "Forgot Password?",
                    style = typography.body2,
                    modifier = Modifier.clickable {
                        // Only forwards the tap; this screen does no work of its own for it.
                        onClickForgotPassword()
                    }
                )
                CustomText(
                    text = "Resend Verification",
                    style = typography.body2,
                    modifier = Modifier.clickable {
                        onClickResendVerification()
                    }
                )

            }

            // Extra room so the fields can scroll above the on-screen keyboard
            if (isKeyboardShown) {
                // A fixed height, not measured from the actual keyboard size.
                Spacer(modifier = Modifier.height(420.dp))
            }

        }

        // The dialog is composed only while the flag is true. The OK button clears the flag, and
        // the empty onDismiss means dismissing any other way leaves the flag set.
        if (unableToLoginDialog) {
            AlertDialog(
                show = unableToLoginDialog,
                title = unableToLoginDialogTitle,
                message = unableToLoginDialogMessage,
                positiveText = stringResource(R.string.ok),
                onClickPositive = { unableToLoginDialog = false },
                onDismiss = {

                }
            )
        }

    }

}
