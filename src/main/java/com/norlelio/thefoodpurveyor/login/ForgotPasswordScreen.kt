/*
 * Renders a password reset form whose state lives in ForgotPasswordViewModel: the screen observes
 * the model's LiveData fields, writes typed text straight into model.email, and calls onSubmit
 * when Next is pressed. Two dialogs sit over the form, one shown while isSuccessDialog is true and
 * one while isErrorDialog is true. Confirming success hands the current email to the caller
 * through onClickOK, while confirming an error only clears isErrorDialog so the form can be
 * submitted again.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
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
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

@Composable
fun ForgotPasswordScreen(
    onClickBack: () -> Unit,
    onClickOK: (email: String) -> Unit,
) {
    // The anonymous object's enclosing method is this composable, so its JVM method name is passed
    // as the screen name; the safe call yields null if no enclosing method is found.
    trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the entered
    // email and the flags persist across recompositions instead of being recreated each time.
    val model: ForgotPasswordViewModel = viewModel()

    val scrollState = rememberScrollState()

    // observeAsState yields null until the LiveData holds a value, which is why the flags below
    // are compared with == true or == false and email falls back to an empty string.
    val email by model.email.observeAsState()
    val isEnabledNext by model.isEnabledNext.observeAsState()
    val isLoading by model.isLoading.observeAsState()
    val isSuccessDialog by model.isSuccessDialog.observeAsState()
    val isErrorDialog by model.isErrorDialog.observeAsState()

    val keyboard by keyboardAsState()
    val isKeyboardOpened = keyboard == Keyboard.Opened

    // Back is enabled only when isLoading is exactly false, so it stays disabled both while a
    // request runs and while isLoading is still null.
    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "Forgot Password",
                onClickBack = onClickBack,
                isEnabledBack = isLoading == false
            )
        },
        bottomBar = {},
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
            Spacer(modifier = Modifier.height(height = defaultDimensions.medium))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                CustomText(
                    text = "Please enter your email below. We will email you your password reset instructions.",
                    style = typography.body2
                )
                // Each keystroke stores the text in model.email first and only then calls
                // checkIsEnableNext, so the check runs after the new value is set.
                CustomTextInput(
                    value = email ?: "",
                    label = "e.g. janedoe@email.com",
                    keyboardType = KeyboardType.Email,
                    onValueChange = {
                        model.email.value = it
                        model.checkIsEnableNext()
                    }
                )
            }
            Spacer(modifier = Modifier.height(defaultDimensions.small))
            // onClick calls onSubmit whether or not isEnabledNext is true; that flag only switches
            // the button's primary styling.
            Button1(
                onClick = { model.onSubmit() },
                label = "Next",
                isLoading = isLoading == true,
                isPrimary = isEnabledNext == true
            )
            Spacer(modifier = Modifier.height(height = defaultDimensions.large))
            NotSignedInContactUsSection()

            // While the software keyboard is open, this extra height lengthens the scrolling
            // column so the lower content can be scrolled up past the keyboard.
            if(isKeyboardOpened) Spacer(modifier = Modifier.height(420.dp))
        }

        /** Success Dialog **/
        AlertDialog(
            show = isSuccessDialog == true,
            title = "Please check your email",
            message = "Your password reset instructions has been sent to $email.\n\nCan't find our email? Check your Junk, Spam or Promotions folder.",
            positiveText = stringResource(id = R.string.ok),
            onClickPositive = {
                onClickOK(email ?: "")
            }
        )

        /** Error Dialog **/
        AlertDialog(
            show = isErrorDialog == true,
            title = "Error",
            message = model.errorMessage.value ?: "Something went wrong",
            positiveText = stringResource(id = R.string.ok),
            onClickPositive = { model.isErrorDialog.value = false }
        )
    }
}
