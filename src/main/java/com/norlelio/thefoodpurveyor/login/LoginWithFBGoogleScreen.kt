/*
 * Renders a sign-in screen where the user types the email tied to a Facebook or Google account and
 * asks for a password reset. State lives in LoginWithFBGoogleViewModel as LiveData: email,
 * isEnabledNext, isLoading and isSuccessDialog are observed here and drive the text field, the
 * Next button, the back arrow and a result dialog. Edits are written straight into the view
 * model's email, and then its enable check runs again; Next hands control to onSubmitNext. When
 * isSuccessDialog becomes true, a dialog names the email, and its OK button passes that email to
 * onClickOK, while its dismiss callback does nothing.
 */
package com.norlelio.thefoodpurveyor.login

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
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.tools.Keyboard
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

@Composable
fun LoginWithFBGoogleScreen(
    onClickBack : () -> Unit,
    onClickOK : (email : String) -> Unit
) {
    // The anonymous object is declared inside this function, so its class's enclosingMethod is the
    // JVM method for this composable, and that name labels the screen view; the safe call passes
    // null when no enclosing method is recorded.
    trackScreenView(object{}.javaClass.enclosingMethod?.name)

    // The view model comes from the nearest ViewModelStoreOwner, so the same instance and its
    // LiveData values persist across recompositions.
    val viewModel = viewModel<LoginWithFBGoogleViewModel>()
    val scrollState = rememberScrollState()

    // Each observed value is null until its LiveData holds something, which is why the reads below
    // compare with true or false instead of using the value directly.
    val emailState = viewModel.email.observeAsState()
    val isEnabledNextState = viewModel.isEnabledNext.observeAsState()
    // The top bar's back action is enabled only while isLoading holds false, so a null value keeps
    // it disabled just like true does.
    val isLoadingState = viewModel.isLoading.observeAsState()
    val isSuccessDialogState = viewModel.isSuccessDialog.observeAsState()
    // True while the soft keyboard is reported open, used to add scroll room at the bottom of the
    // content.
    val isKeyboardOpened = keyboardAsState().value == Keyboard.Opened

    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "Sign In",
                onClickBack = onClickBack,
                isEnabledBack = isLoadingState.value == false
            )
        },
        bottomBar = {},
        containerColor = white,
        content = { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = defaultDimensions.medium)
                    .padding(top = paddingValues.calculateTopPadding())
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(modifier = Modifier.height(defaultDimensions.medium))

                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    CustomText(
                        text = "Please enter the email associated with your Facebook / Google account:",
                        style = typography.body2
                    )
                    CustomTextInput(
                        value = emailState.value ?: "",
                        label = "e.g. janedoe@email.com",
                        keyboardType = KeyboardType.Email,
                        onValueChange = {
                            viewModel.email.value = it
                            viewModel.checkIsEnableNext()
                        }
                    )
                }

                Spacer(modifier = Modifier.height(defaultDimensions.small))

                // The click is always wired to onSubmitNext; isEnabledNext only feeds isPrimary,
                // and a null state counts as false.
                Button1(
                    label = "Next",
                    onClick = viewModel::onSubmitNext,
                    isPrimary = isEnabledNextState.value == true,
                    isLoading = isLoadingState.value == true
                )

                Spacer(modifier = Modifier.height(defaultDimensions.small))

                CustomText(
                    text = "Pressing ‘next’ will allow you to reset you Bites password. You can then sign in with your email and new password.",
                    textAlign = TextAlign.Center,
                    style = typography.subText
                )

                Spacer(modifier = Modifier.height(defaultDimensions.large))

                NotSignedInContactUsSection()

                // Extra room so the content can be scrolled above the open keyboard
                if (isKeyboardOpened) {
                    // This fixed height lets the text field and button scroll up past an open
                    // keyboard; it is removed once the keyboard closes.
                    Spacer(modifier = Modifier.height(420.dp))
                }
            }

            AlertDialog(
                show = isSuccessDialogState.value == true,
                title = "Please check your email",
                message = "Your password reset instructions has been sent to ${emailState.value}.\n\nCan't find our email? Check your Junk, Spam or Promotions folder.",
                positiveText = stringResource(R.string.ok),
                onClickPositive = {
                    onClickOK(emailState.value ?: "")
                },
                onDismiss = {}
            )
        }
    )
}
