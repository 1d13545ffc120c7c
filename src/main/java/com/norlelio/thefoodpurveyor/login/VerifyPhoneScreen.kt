/*
 * Collects a mobile number, asks the view model to send a one-time code, and shows the result in a
 * dialog before passing the number and code to the caller. The view model holds the input state as
 * LiveData, and the composable observes it. Each edit first stores the raw text; if the text
 * parses as a phone number, it then replaces the stored number with E.164 form and the displayed
 * text with RFC 3966 form. Tapping Next sets loading and calls sendOTP, and its callback clears
 * loading and opens either the success dialog or the error dialog. Dialog flags, texts and the
 * received code are local remembered state, so they are not kept by the view model.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.Keyboard
import com.norlelio.thefoodpurveyor.tools.formatNumberE164
import com.norlelio.thefoodpurveyor.tools.formatNumberRFC3966
import com.norlelio.thefoodpurveyor.tools.keyboardAsState
import com.norlelio.thefoodpurveyor.tools.networkCountryIso
import com.norlelio.thefoodpurveyor.tools.phoneNumber
import com.norlelio.thefoodpurveyor.ui.components.AlertDialog
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomPhoneNumberInput
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

@ExperimentalAnimationApi
@Composable
fun VerifyPhoneScreen(
    args: VerifyPhoneArgs,
    onClickBack: () -> Unit,
    onClickNext: (phone: String, otp: String) -> Unit
) {
    // The factory receives args, but viewModel only uses it when no instance exists yet for this
    // owner, so later recompositions reuse the same model and ignore changed args.
    val model: VerifyPhoneViewModel = viewModel(factory = VerifyPhoneFactory(args))
    val scrollState = rememberScrollState()

    // observeAsState without an initial value yields null until the LiveData emits, which is why
    // the code below compares with == true and falls back with ?: "" or ?: 0.
    val formattedPhoneNumber by model.formattedPhoneNumber.observeAsState()
    val phone by model.phoneNumber.observeAsState()
    val isEnabledNext by model.isEnabledNext.observeAsState()
    val isLoading by model.isLoading.observeAsState()
    val isEnableInput by model.isEnableInput.observeAsState()

    // These three values drive the failure dialog. The title and message are assigned before the
    // flag is set, so the dialog opens with its text already filled.
    var unableToLoginDialog by remember { mutableStateOf(false) }
    var unableToLoginDialogTitle by remember { mutableStateOf("") }
    var unableToLoginDialogMessage by remember { mutableStateOf("") }

    var isSuccessDialog by remember { mutableStateOf(false) }
    // Holds the code from a successful send, or "-" when the success callback supplies no code.
    var newOTP by remember { mutableStateOf("-") }

    // Adds the extra bottom spacer further down while the soft keyboard is open.
    val isKeyboardShown = keyboardAsState().value == Keyboard.Opened

    // Only the top inner padding of the Scaffold is applied, because the screen has no bottom bar.
    Scaffold(
        topBar = { NavigationBar(screenTitle = "Verify Mobile No", onClickBack = onClickBack) },
        containerColor = white
    ) { values ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = defaultDimensions.medium)
                .padding(top = values.calculateTopPadding())
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Image(
                painter = painterResource(id = R.drawable.ic_bites_logo_full),
                contentDescription = "Bites logo",
                modifier = Modifier.width(180.dp)
            )
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Column(
                horizontalAlignment = Alignment.Start
            ) {

                // The field value is rebuilt from formattedPhoneNumber on every recomposition. The
                // selection is placed at the end of the text, because the default TextFieldValue
                // selection is at 0 and would otherwise move the caret to the start after each
                // reformat.
                CustomPhoneNumberInput(
                    title = "Mobile Number *",
                    value = TextFieldValue(
                        formattedPhoneNumber ?: "",
                        selection = TextRange(formattedPhoneNumber?.length ?: 0)
                    ),
                    onValueChange = { text ->
                        model.formattedPhoneNumber.value = text.text
                        model.phoneNumber.value = text.text
                        model.checkIsEnableNext()
                        val number = text.text.phoneNumber(defaultRegion = networkCountryIso)
                        if (number != null) {
                            // This runs only when parsing returns non-null. Unparsed input stays
                            // as raw text in both values, and checkIsEnableNext runs again so the
                            // enable state reflects the reformatted number.
                            model.phoneNumber.value = number.formatNumberE164()
                            model.formattedPhoneNumber.value = number.formatNumberRFC3966()
                            model.checkIsEnableNext()
                        }
                    },
                    enabled = isEnableInput == true
                )
            }

            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Button1(
                label = "Next",
                isPrimary = isEnabledNext == true,
                isLoading = isLoading == true,
                onClick = {
                    model.isLoading.value = true
                    model.sendOTP { outcome, otp ->
                        model.isLoading.value = false
                        // The result arrives in the sendOTP callback. Both branches only change
                        // local state, and the dialogs below render from that state.
                        when (outcome) {
                            is Outcome.Success -> {
                                // The otp is nullable, so a success without a code still opens the
                                // dialog and later passes "-" onward.
                                newOTP = otp ?: "-"
                                isSuccessDialog = true
                            }
                            is Outcome.Failure -> {
                                // A Failure with no message falls back to a generic text.
                                unableToLoginDialogTitle = "Unable to send OTP"
                                unableToLoginDialogMessage =
                                    outcome.message ?: "Something went wrong"
                                unableToLoginDialog = true
                            }
                        }
                    }
                }
            )
            Spacer(modifier = Modifier.height(defaultDimensions.small))
            CustomText(
                "To update mobile number. Kindly use the Contact Us form.",
                style = typography.subText,
                textAlign = TextAlign.Center,
            )

            // The extra 420 dp of space lets the column scroll its content above the open
            // keyboard.
            if (isKeyboardShown) {
                Spacer(modifier = Modifier.height(420.dp))
            }
        }

        // onDismiss does nothing, so this dialog closes only through its positive button, which
        // resets the flag.
        if (unableToLoginDialog) {
            AlertDialog(
                show = unableToLoginDialog,
                title = unableToLoginDialogTitle,
                message = unableToLoginDialogMessage,
                positiveText = stringResource(id = R.string.try_again),
                onClickPositive = { unableToLoginDialog = false },
                onDismiss = {}
            )
        }

        // The message shows phone, which holds the E.164 form when the last edit parsed and the
        // raw text otherwise. On OK the dialog closes before onClickNext runs, and a null phone is
        // passed as "-".
        if (isSuccessDialog) {
            AlertDialog(
                show = isSuccessDialog,
                title = "OTP Sent",
                message = "Please enter the 6-digit code that was sent to $phone",
                positiveText = "OK",
                onClickPositive = {
                    isSuccessDialog = false
                    onClickNext(phone ?: "-", newOTP ?: "-")
                },
                onDismiss = {}
            )
        }
    }
}
