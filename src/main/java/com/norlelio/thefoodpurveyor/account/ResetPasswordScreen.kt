/*
 * Builds a Compose screen for changing a password, backed by a ResetPasswordViewModel whose
 * LiveData fields hold the three password texts and the error, loading, enable and success flags.
 * The screen observes each of these as state and redraws when any of them changes. Each input
 * callback writes the typed text back into the model, sets the error flags inline and then calls
 * checkEnableSave. The top bar's "Reset" action and the bottom button both call onResetPassword.
 * The success dialog is shown by isSuccessDialog, and its OK action clears that flag and then
 * calls onClickBack.
 */
package com.norlelio.thefoodpurveyor.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.ui.components.AlertDialog
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomPasswordInput
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.subText

@Composable
fun ResetPasswordScreen(
    onClickBack: () -> Unit
) {
    // The anonymous object's enclosingMethod is the JVM method that declared it, so its name
    // identifies this screen to analytics; it is nullable, hence the safe call.
    trackScreenView(object{}.javaClass.enclosingMethod?.name)

    // Observe the view model state for the password fields
    val model : ResetPasswordViewModel = viewModel<ResetPasswordViewModel>()
    // observeAsState yields null until the LiveData has a value, which is why the flags below are
    // compared to true or false and the texts fall back to "". For example, while isLoading is
    // still null the back button stays disabled, because null == false is false.
    val currentPassword = model.currentPassword.observeAsState()
    val newPassword = model.newPassword.observeAsState()
    val retypeNewPassword = model.retypeNewPassword.observeAsState()
    val isCreatePasswordError = model.isCreatePasswordError.observeAsState()
    val isRetypePasswordError = model.isRetypePasswordError.observeAsState()
    val isLoading = model.isLoading.observeAsState()
    val isEnableReset = model.isEnableReset.observeAsState()
    val isSuccessDialog = model.isSuccessDialog.observeAsState()

     // Inner scaffold for top navigation bar
    Scaffold (
        topBar = { NavigationBar(
            screenTitle = "Reset Password",
            onClickBack = onClickBack,
            onClickRightBar = { model.onResetPassword() },
            isEnabledRightBar = isEnableReset.value == true,
            isEnabledBack = isLoading.value == false,
            isLoadingRightBar = isLoading.value == true,
            rightBarText = "Reset"
        )}
    ) { innerPadding ->

        // Column
        Column(
            modifier = Modifier
                .padding(horizontal = defaultDimensions.medium)
                .padding(top = innerPadding.calculateTopPadding()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Spacer
            Spacer(
                modifier = Modifier
                    .height(defaultDimensions.medium))

            // Current Password Input
            CustomPasswordInput(
                title = "Current Password",
                value = currentPassword.value ?: "",
                onValueChange = remember(model) {
                    {
                        // The text is stored before checkEnableSave is called, so the model
                        // already holds the new value when that call runs.
                        model.currentPassword.value = it
                        model.checkEnableSave()
                    }
                }
            )

            // Warning
            CustomText(
                text = "Password must be a minimum of 8 characters.",
                style = typography.subText,
            )

            // Spacer
            Spacer(
                modifier = Modifier
                    .height(defaultDimensions.medium)
            )

            // New Password Input
            CustomPasswordInput(
                title = "New Password",
                value = newPassword.value ?: "",
                onValueChange = remember(model, retypeNewPassword, newPassword) {
                    {
                        model.newPassword.value = it
                        // Accepts only letters, digits and the symbols #@$!%*?&, at least 8
                        // characters in total: "abc12345" passes, "abc1234" fails on length and
                        // "abc 1234" fails on the space.
                        val regex = Regex("^[A-Za-z\\d#@\$!%*?&]{8,}\$")
                        // The flag is the negated match, so isError on this field turns true as
                        // soon as the text breaks the pattern.
                        model.isCreatePasswordError.value = !it.matches(regex)
                        // The mismatch flag is set only when the observed retype text is not empty
                        // and differs from the observed new password, so an untouched retype field
                        // shows no error.
                        model.isRetypePasswordError.value =
                            retypeNewPassword.value != "" &&
                                    newPassword.value != retypeNewPassword.value
                        model.checkEnableSave()
                } },
                supportingText="Password must be a minimum of 8 characters.",
                isError = isCreatePasswordError.value == true
            )

            // Retype New Password Input
            CustomPasswordInput(
                title = "Retype New Password",
                value = retypeNewPassword.value ?: "",
                onValueChange = remember(model, retypeNewPassword, newPassword) {
                    {
                        model.retypeNewPassword.value = it
                        // This applies the same rule as the new-password callback, so editing
                        // either field updates the mismatch flag.
                        model.isRetypePasswordError.value =
                            retypeNewPassword.value != "" &&
                                    newPassword.value != retypeNewPassword.value
                        // Every field callback ends with this call, so the enable state is
                        // recomputed after each keystroke in any of the three inputs.
                        model.checkEnableSave()
                    }
                },
                supportingText="Passwords do not match. Please check.",
                isError = isRetypePasswordError.value == true
            )

            // Spacer
            Spacer(
                modifier = Modifier
                    .height(defaultDimensions.small)
            )

            // Reset button
            Button1(
                onClick = remember(model) { { model.onResetPassword() } },
                label = "Reset Password",
                isPrimary = isEnableReset.value == true,
                isLoading = isLoading.value == true
            )
        }
    }

    // Handle dialogs
    AlertDialog(
        show = isSuccessDialog.value == true,
        title = "Success",
        message="Your password is updated.",
        positiveText="OK",
        onClickPositive = remember(model, onClickBack) {
            {
                // The flag is cleared before navigating back; the dialog is drawn whenever
                // isSuccessDialog is true, so leaving the flag set would keep it showing.
                model.isSuccessDialog.value = false
                onClickBack()
            }
        },
        onClickNegative = {}
    )
}
