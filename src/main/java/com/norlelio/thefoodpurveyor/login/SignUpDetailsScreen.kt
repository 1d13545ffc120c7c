/*
 * Renders the registration details form, reading each field from SignUpDetailsViewModel's LiveData
 * through observeAsState and writing user edits straight back into that LiveData. Most edits are
 * followed by checkIsEnableNext so the view model can recompute whether Register is enabled. The
 * gender and ethnicity pickers and the email confirmation prompt are driven by flags local to this
 * composable, not by the view model. Register opens the confirmation prompt, Yes calls onSignUp,
 * and once the view model sets isSuccessDialog a success dialog appears whose OK hands the email
 * to onClickRegister.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.general.SystemCodeArgs
import com.norlelio.thefoodpurveyor.general.SystemCodeDialog
import com.norlelio.thefoodpurveyor.navigation.login.RegisterDetails
import com.norlelio.thefoodpurveyor.tools.Keyboard
import com.norlelio.thefoodpurveyor.tools.keyboardAsState
import com.norlelio.thefoodpurveyor.ui.components.AlertDialog
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomPasswordInput
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.CustomTextInput
import com.norlelio.thefoodpurveyor.ui.components.CustomDatePickerField
import com.norlelio.thefoodpurveyor.ui.components.DropdownField
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.components.ToggleField
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.body2Bold
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white
import java.util.Date

/**
 * arguments are used only to build the view model factory, onClickBack is wired to the navigation
 * bar, and onClickRegister is invoked from the success dialog with the entered email, or "-" when
 * the email is null.
 */
@Composable
fun SignUpDetailsScreen(
    arguments: RegisterDetails.RegisterDetailsArgs,
    onClickBack: () -> Unit,
    onClickRegister: (String) -> Unit,
){

    // viewModel() returns the instance already held by the current ViewModelStoreOwner, so
    // SignUpDetailsFactory and these arguments only take effect when it is first created. Later
    // recompositions with different arguments reuse the existing view model.
    val viewModel = viewModel<SignUpDetailsViewModel>(
        factory = SignUpDetailsFactory(arguments)
    )

    // Variables
    val firstName = viewModel.firstName.observeAsState()
    val lastName = viewModel.lastName.observeAsState()
    val password = viewModel.password.observeAsState()
    val confirmPass = viewModel.confirmPassword.observeAsState()
    val email = viewModel.email.observeAsState()
    val dobDate = viewModel.dobDate.observeAsState()
    val gender = viewModel.gender.observeAsState()
    val race = viewModel.race.observeAsState()
    val referralCode = viewModel.referralCode.observeAsState()
    val isNotifyPush = viewModel.isNotifyPush.observeAsState()
    val isNotifySMS = viewModel.isNotifySMS.observeAsState()
    val isNotifyEmail = viewModel.isNotifyEmail.observeAsState()
    val isDisplayDate = viewModel.isDisplayDate.observeAsState()
    // These three flags come from the view model. Each is combined below with an emptiness check,
    // so a field is marked as an error when its flag is true or its value is null or empty.
    val isPasswordError = viewModel.isPasswordError.observeAsState()
    val isConfirmPasswordError = viewModel.isConfirmPasswordError.observeAsState()
    val isEmailError = viewModel.isEmailError.observeAsState()

    // isLoading feeds the Register button's isLoading, and isEnabledNext feeds its isPrimary.
    val isLoading = viewModel.isLoading.observeAsState()
    val isEnabledNext = viewModel.isEnabledNext.observeAsState()

    // These flags are held with remember rather than in the view model, so they survive
    // recomposition but reset to false if this composable leaves the composition.
    val isGenderOptionsDialog = remember { mutableStateOf(false) }
    val isRaceOptionsDialog = remember { mutableStateOf(false) }
    val isConfirmEmailDialog = remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    // isKeyboardShown is true only while keyboardAsState reports Keyboard.Opened, and it is used
    // at the bottom of the column to add extra scroll space.
    val keyboard = keyboardAsState() // Keyboard
    val isKeyboardShown = keyboard.value == Keyboard.Opened // Is keyboard opened
    
    // Mother layout
    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "Registration", // Title
                onClickBack = onClickBack // On click back
            )
        },
        modifier = Modifier.imePadding(),
        containerColor = white
    ) { innerPadding ->

        Column(
            modifier = Modifier
                .padding(top = innerPadding.calculateTopPadding())
                .padding(horizontal = defaultDimensions.medium)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // ** Info
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            CustomText(
                text = "Please fill in your details to register.", // Text
                style = typography.body2Bold // Body style
            )

            // First and last name set the view model value before calling checkIsEnableNext, so
            // the check sees the new text on every keystroke. isError is true while the value is
            // null or empty, so on a fresh form both fields start marked as errors. Email,
            // password and confirm password delegate their changes to the SignUp*Changed handlers,
            // which receive the view model and the observed states.
            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            // ** First Name
            CustomTextInput(
                title = "First Name *",
                value = firstNameValue(firstName) ?: "",
                onValueChange = {
                    viewModel.firstName.value = it
                    viewModel.checkIsEnableNext()
                },
                isError = firstNameValue(firstName).isNullOrEmpty()
            )
            // ** Last Name
            CustomTextInput(
                title = "Last Name *",
                value = lastNameValue(lastName) ?: "",
                onValueChange = {
                    viewModel.lastName.value = it
                    viewModel.checkIsEnableNext()
                },
                isError = lastNameValue(lastName).isNullOrEmpty()
            )
            // ** Email Address Field
            CustomTextInput(
                title = "Email *",
                keyboardType = KeyboardType.Email,
                value = emailValue(email) ?: "",
                onValueChange = SignUpEmailChanged(viewModel, email),
                isError = isEmailErrorValue(isEmailError) == true || emailValue(email).isNullOrEmpty(),
                supportingText =  "This email appears to be invalid. Please check."
            )
            // ** Password
            CustomPasswordInput(
                title = "Password *",
                value = passwordValue(password) ?: "",
                onValueChange = SignUpPasswordChanged(viewModel, confirmPass, password),
                isError = isPasswordErrorValue(isPasswordError) == true || passwordValue(password).isNullOrEmpty(),
                supportingText = "Password must be a minimum of 8 characters with at least one capital letter, one number, and one special character."
            )
            // ** Password Guide
            CustomText(
                text =  "Password must be a minimum of 8 characters with at least one capital letter, one number, and one special character.", // Body text
                style = typography.subText // Body style
            )
            // Both password handlers receive both the confirmPass and password states. The confirm
            // field is in error when isConfirmPasswordError is exactly true or its value is null
            // or empty; a null flag alone does not mark it.
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // ** Confirm Password
            CustomPasswordInput(
                title = "Confirm Password *",
                value = confirmPasswordValue(confirmPass) ?: "",
                onValueChange = SignUpConfirmPasswordChanged(viewModel, confirmPass, password),
                isError = isConfirmPasswordErrorValue(isConfirmPasswordError) == true || confirmPasswordValue(confirmPass).isNullOrEmpty(),
                supportingText = "Passwords do not match. Please check.",
            )
            // ** Gender Dropdown (Non-Mandatory Fields)
            DropdownField(
                label = "Gender",
                value =  genderValue(gender) ?: "",
                onClickDropdown = { setGenderOptionsDialog(isGenderOptionsDialog, true) },
            )
            // For date of birth, a selection updates the view model and a cancel clears it, each
            // followed by checkIsEnableNext. With no stored date the picker opens on the current
            // date. maxDate takes viewModel.minDate. For isDisplayDate: null gives hasValue true
            // and isError false, false gives hasValue false and isError true, and true gives
            // hasValue true and isError false.
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // ** Date of Birth
            CustomDatePickerField(
                label = "Date Of Birth *",
                onDateSelected = {
                    viewModel.updateDob(it)
                    viewModel.checkIsEnableNext()
                },
                initialDate = dobDateValue(dobDate) ?: Date(),
                onCancel = { viewModel.clearDob(); viewModel.checkIsEnableNext() },
                maxDate = viewModel.minDate,
                hasValue = isDisplayDateValue(isDisplayDate) ?: true,
                isError = isDisplayDateValue(isDisplayDate) == false,

            )
            // The dropdown click only raises the local ethnicity flag, and the chosen value is
            // applied by the dialog further down. The three toggles write straight into the view
            // model without calling checkIsEnableNext, and each shows as unchecked while its value
            // is null.
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // ** Race Dropdown (Non-Mandatory Fields)
            DropdownField(
                label = "Ethnicity",
                value =   raceValue(race) ?: "",
                onClickDropdown = { setRaceOptionsDialog(isRaceOptionsDialog, true) },
            )
            // ** Push Notification
            ToggleField(
                title =  "Push Notification",
                isChecked =  isNotifyPushValue(isNotifyPush) ?: false,
                onClick = { viewModel.isNotifyPush.value = it },
            )
            // ** SMS Subscription
            ToggleField(
                title  = "SMS subscription",
                isChecked =  isNotifySMSValue(isNotifySMS) ?: false,
                onClick = { viewModel.isNotifySMS.value = it },
            )
            // ** Email Subscription
            ToggleField(
                title =  "Email subscription",
                isChecked =  isNotifyEmailValue(isNotifyEmail) ?: false,
                onClick = { viewModel.isNotifyEmail.value = it },
            )

            Spacer(modifier = Modifier.height(defaultDimensions.small))
            // ** TnC
            CustomText(
                text = "By pressing “Register”, I accept the Terms & Conditions and PDPA of Bites by the Food Purveyor.", // Text
                style = typography.body2 // Body style
            )
            // Register does not sign up directly; it only opens the email confirmation dialog.
            // isPrimary and isLoading are true only when their LiveData value is exactly true, so
            // a null value renders as false.
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // ** Proceed Button
            Button1(
                onClick = { setConfirmEmailDialog(isConfirmEmailDialog, true) },
                label = "Register",
                isPrimary = isEnabledNextValue(isEnabledNext) == true,
                isLoading = isLoadingValue(isLoading) == true
            )

            Spacer(modifier = Modifier.height(defaultDimensions.large))
            // While the keyboard is open, 320dp of empty space is appended below the button so the
            // lower fields can be scrolled above the keyboard area.
            if (isKeyboardShown){
                Spacer(modifier = Modifier.height(320.dp))
        }
    }
    }
    // At most one option dialog is shown at a time: if both flags are true, ethnicity wins over
    // gender. Submitting updates the view model, closes the dialog,
    // then rechecks whether Register can be enabled.
    if (isRaceOptionsDialogValue(isRaceOptionsDialog)){
        // Dismissing with back only clears the flag and leaves the view model untouched, so any
        // previously chosen ethnicity stays.
        SystemCodeDialog( // Dialog
            SystemCodeArgs(2),
            title = "Ethnicity",
            onClickBack = { setRaceOptionsDialog(isRaceOptionsDialog, false) }, // On dismiss
            onClickItem = {
                viewModel.updateRace(it)
                setRaceOptionsDialog(isRaceOptionsDialog, false)
                viewModel.checkIsEnableNext()
            }, // On click button 1
            visible = true
        )
    } else if (isGenderOptionsDialogValue(isGenderOptionsDialog)){
        // The gender dialog follows the same pattern with its own flag. Back closes it and keeps
        // the current gender, while picking an item updates the gender before closing.
        SystemCodeDialog( // Dialog
            SystemCodeArgs(3),
            title = "Gender",
            onClickBack = { setGenderOptionsDialog(isGenderOptionsDialog, false) }, // On dismiss
            onClickItem = {
                viewModel.updateGender(it)
                setGenderOptionsDialog(isGenderOptionsDialog, false)
                viewModel.checkIsEnableNext()
            }, // On click button 1
            visible = true
        )
    }
    // The prompt shows the current email so the user can check it before submitting. Yes clears
    // the flag before calling onSignUp, and No only clears the flag. onDismiss does nothing, so
    // the flag is changed only by the Yes and No handlers.
    if (isConfirmEmailDialogValue(isConfirmEmailDialog)){
        AlertDialog(
            show = true,
            title = "Confirm email address", // Title text
            message = "Is this your correct email address?\n${emailValue(email)}", // Body text
            positiveText = "Yes", // Button 1 text
            negativeText = "No",  // Button 2 text
            onClickPositive = {
                setConfirmEmailDialog(isConfirmEmailDialog, false)
                viewModel.onSignUp()
            },
            onClickNegative = { setConfirmEmailDialog(isConfirmEmailDialog, false) },
            onDismiss = {},
        )
    }
    // observeAsState is read inline here, and the dialog shows only while isSuccessDialog is
    // exactly true. OK resets the flag to false before calling onClickRegister, so the dialog is
    // not shown again if this composable stays on screen.
    if (viewModel.isSuccessDialog.observeAsState().value == true){
        AlertDialog(
            show = true,
            title = "Please check your email", // Title text
            message = "A new verification link has been sent to ${emailValue(email)}.", // Body text
            positiveText = "OK", // Button 1 text
            onClickPositive = {
                viewModel.isSuccessDialog.value = false
                onClickRegister(emailValue(email) ?: "-")
            },
            onClickNegative = {},
            )
    }
}

/**
 * Each accessor returns state.value unchanged. Because they are called during composition, the
 * read is tracked and a change recomposes the screen.
 */
private fun firstNameValue(state: State<String?>) = state.value
private fun lastNameValue(state: State<String?>) = state.value
private fun passwordValue(state: State<String?>) = state.value
private fun confirmPasswordValue(state: State<String?>) = state.value
private fun emailValue(state: State<String?>) = state.value

/**
 * Returns null until a date is stored, and the picker then falls back to the current date.
 */
private fun dobDateValue(state: State<Date?>) = state.value

private fun genderValue(state: State<String?>) = state.value
private fun raceValue(state: State<String?>) = state.value

/**
 * These Boolean accessors return nullable values as they are. Callers turn null into a definite
 * Boolean with == true, == false or an elvis default.
 */
private fun isNotifyPushValue(state: State<Boolean?>) = state.value
private fun isNotifySMSValue(state: State<Boolean?>) = state.value
private fun isNotifyEmailValue(state: State<Boolean?>) = state.value
private fun isDisplayDateValue(state: State<Boolean?>) = state.value
private fun isPasswordErrorValue(state: State<Boolean?>) = state.value
private fun isConfirmPasswordErrorValue(state: State<Boolean?>) = state.value
private fun isEmailErrorValue(state: State<Boolean?>) = state.value
private fun isLoadingValue(state: State<Boolean?>) = state.value

private fun isEnabledNextValue(state: State<Boolean?>) = state.value

/**
 * Reading this flag during composition decides whether the gender dialog is composed.
 */
private fun isGenderOptionsDialogValue(state: MutableState<Boolean>) = state.value
/**
 * Assigning the MutableState triggers recomposition, which adds or removes the gender dialog.
 */
private fun setGenderOptionsDialog(state: MutableState<Boolean>, value: Boolean){
    state.value = value
}

/**
 * Checked before the gender flag, so it takes precedence when both are set.
 */
private fun isRaceOptionsDialogValue(state: MutableState<Boolean>) = state.value
/**
 * Called with true from the Ethnicity dropdown and with false from both dialog callbacks.
 */
private fun setRaceOptionsDialog(state: MutableState<Boolean>, value: Boolean){
    state.value = value
}


/**
 * Read during composition to decide whether the email confirmation dialog is shown.
 */
private fun isConfirmEmailDialogValue(state: MutableState<Boolean>) = state.value
/**
 * Set to true only by the Register button, and set back to false by the dialog's Yes and No
 * handlers.
 */
private fun setConfirmEmailDialog(state: MutableState<Boolean>, value: Boolean){
    state.value = value
}
