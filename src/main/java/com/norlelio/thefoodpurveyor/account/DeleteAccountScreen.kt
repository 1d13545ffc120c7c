/*
 * Compose screen where a user confirms account deletion by typing a keyword. All state lives in
 * DeleteAccountViewModel as LiveData that the screen observes as Compose state and writes back to
 * directly. Each edit in the text box stores the text in deleteKeyword and then calls
 * checkEnableDelete. The top bar's red Delete action is enabled only while isEnableDelete is true,
 * and it opens a confirmation dialog whose positive button calls deleteAccount. When
 * isSuccessDialog turns true, its OK button calls SRMManager.logout and then onClickLogout.
 */
package com.norlelio.thefoodpurveyor.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.ui.components.AlertDialog
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.CustomTextInput
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.body1Bold
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.typography

@Composable
fun DeleteAccountScreen(
    onClickBack: () -> Unit,
    onClickLogout: () -> Unit,
) {
    // screen name is taken from the enclosing composable function
    trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so state outlives
    // recomposition rather than being rebuilt on every call.
    val model: DeleteAccountViewModel = viewModel<DeleteAccountViewModel>()
    // observeAsState yields null until the LiveData holds a value, which is why later reads
    // compare with == true or fall back to an empty string.
    val deleteKeyword by model.deleteKeyword.observeAsState()
    val isLoading by model.isLoading.observeAsState()
    val isEnableDelete by model.isEnableDelete.observeAsState()
    // Both dialog flags are cleared by assigning false, because closing a dialog here means
    // changing the observed state.
    val isConfirmDeleteDialog by model.isConfirmDeleteDialog.observeAsState()
    val isSuccessDialog by model.isSuccessDialog.observeAsState()

    // The text is built once per composition and passed to CustomText, so the bold instruction
    // sits inside one paragraph.
    val explanationAnnotatedString =
        buildAnnotatedString {
            append(
                "By requesting the deletion of your account, all personally identifiable information stored within the account will be permanently removed from our systems. " +
                        "Additionally, any accumulated reward points or credits within the account will be forfeited. Once an account has been deleted, the associated user will be unable " +
                        "to create a new account using the same personal details for a period of 12 months. This deletion process for the account is not reversible." +
                        "\n\nTo confirm your intent to permanently delete the account in its entirety,"
            )
            // withStyle applies bold only to the text appended inside its block, then restores the
            // previous style.
            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                // The leading space is needed because the previous segment ends with a comma and
                // no trailing space.
                append(" please enter the word \"delete\"")
            }
            append(" in the text box below. No further response or discussion of this matter will be provided.")
        }

    // main
    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "Delete Account",
                onClickBack = onClickBack,
                onClickRightBar = { model.isConfirmDeleteDialog.value = true },
                isEnabledRightBar = isEnableDelete == true,
                isLoadingRightBar = isLoading == true,
                rightBarText = "Delete",
                rightBarTextColor = Color.Red,
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(horizontal = defaultDimensions.medium)
                .padding(top = paddingValues.calculateTopPadding()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            CustomText("Delete my Bites account", style = typography.body1Bold)
            Spacer(modifier = Modifier.height(defaultDimensions.small))
            CustomText(annotatedString = explanationAnnotatedString, style = typography.body2)
            // checkEnableDelete runs after the assignment, so any read of deleteKeyword inside it
            // sees the text just typed.
            CustomTextInput(
                value = deleteKeyword ?: "",
                onValueChange = {
                    model.deleteKeyword.value = it
                    model.checkEnableDelete()
                },
                focusedBorderColor = Color.Red,
                unfocusedBorderColor = Color.Red,
            )
        }
    }

    // dialogs
    AlertDialog(
        show = isConfirmDeleteDialog == true,
        title = "Delete account?",
        message = "Are you sure you want to delete your account forever? This action cannot be reversed.",
        positiveText = "Delete",
        negativeText = "Cancel",
        onClickPositive = {
            model.isConfirmDeleteDialog.value = false
            model.deleteAccount()
        },
        onClickNegative = { model.isConfirmDeleteDialog.value = false },
        onDismiss = {},
        positiveColor = Color.Red,
    )

    // onDismiss is empty, so a dismiss request changes no state here. OK clears the flag, then
    // calls SRMManager.logout before onClickLogout, so the session is ended before the caller
    // navigates away.
    AlertDialog(
        show = isSuccessDialog == true,
        title = "Account deleted",
        message = "Your account has been successfully deleted.",
        positiveText = "OK",
        onClickPositive = {
            model.isSuccessDialog.value = false
            SRMManager.logout()
            onClickLogout()
        },
        onDismiss = {},
    )
}

@Preview(showBackground = true)
@Composable
fun DeleteAccountScreenPreview() {
    // Both callbacks are no-ops, so tapping back or finishing the flow in the preview has no
    // effect.
    DeleteAccountScreen({}, {})
}
