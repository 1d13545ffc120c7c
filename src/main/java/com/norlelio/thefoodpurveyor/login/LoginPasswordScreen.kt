/*
 * Renders the email sign-in screen and connects its fields to a LoginPasswordViewModel built from
 * the navigation args. Each keystroke writes into the model's email or password LiveData and then
 * calls checkIsEnableSignIn. The screen observes those LiveData values back as Compose state, so
 * the fields show whatever the model holds. The Sign In button passes a success callback into the
 * model's onLogin. The caller-supplied lambdas handle back navigation, forgot password and resend
 * verification.
 */
package com.norlelio.thefoodpurveyor.login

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
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.navigation.login.LoginPassword
import com.norlelio.thefoodpurveyor.tools.Keyboard
import com.norlelio.thefoodpurveyor.tools.keyboardAsState
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomPasswordInput
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.CustomTextInput
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

@Composable
fun LoginPasswordScreen(
    args : LoginPassword.LoginPasswordArgs,
    onBack: () -> Unit = {},
    onLoginSuccess: () -> Unit = {},
    onCancel: () -> Unit = {},
    onClickForgotPassword: () -> Unit,
    onClickResendVerification: () -> Unit,

) {
    // The anonymous object's enclosing method is this composable, so its name is passed as the
    // screen name; enclosingMethod is nullable, hence the safe call.
    trackScreenView(object {}.javaClass.enclosingMethod?.name)
    // A new factory is built on every recomposition, but viewModel() uses it only when no model
    // exists yet for the current ViewModelStoreOwner. The args therefore take effect only at first
    // creation.
    val factory = LoginPasswordFactory(args)
    val model: LoginPasswordViewModel = viewModel(factory = factory)
    val scrollState = rememberScrollState()
    // observeAsState without an initial value yields null until the LiveData emits, which is why
    // the code below uses ?: "" and compares with == true or == false.
    val email by model.email.observeAsState()
    val password by model.password.observeAsState()
    val isEnabledSignIn by model.isEnabledSignIn.observeAsState()
    val isLoading by model.isLoading.observeAsState()
    // True only while keyboardAsState reports Keyboard.Opened; it decides whether the trailing
    // spacer is added.
    val keyboardStatus = keyboardAsState().value == Keyboard.Opened

    // Back is enabled only when isLoading is exactly false, so it is also disabled while isLoading
    // is still null, before the model has emitted.
    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "Email Sign In",
                onClickBack = onBack,
                isEnabledBack = isLoading==false
            )
        },
        bottomBar = {},
        containerColor = white
    ) { paddingValues ->
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = defaultDimensions.medium)
                .padding(top = paddingValues.calculateTopPadding())
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(defaultDimensions.medium))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Setting value on the MutableLiveData takes effect immediately, so the model
                // already holds the new email when checkIsEnableSignIn is called.
                CustomTextInput(
                    title = "Email",
                    label = "e.g. janedoe@email.com",
                    keyboardType = KeyboardType.Email,
                    value = email?: "",
                    onValueChange = {
                        model.email.value = it
                        model.checkIsEnableSignIn()
                    },
                )
            }
            // Mirrors the email field. A null password is shown as an empty string, and each edit
            // is stored before checkIsEnableSignIn is called.
            CustomPasswordInput(
                title = stringResource(R.string.password),
                value = password?:"",
                keyboardType = KeyboardType.Password,
                singleLine = true,
                onValueChange = {
                    model.password.value = it
                    model.checkIsEnableSignIn()
                },
            )
            Spacer(Modifier.height(defaultDimensions.small))
            // onLogin receives a trailing lambda that forwards to onLoginSuccess. isPrimary and
            // isLoading both treat a null state as false.
            Button1(
                onClick = { model.onLogin()
                    { onLoginSuccess() } },
                isPrimary = isEnabledSignIn == true,
                label = "Sign In",
                isLoading = isLoading ==true
            )
            Spacer(Modifier.height(defaultDimensions.medium))
            // SpaceBetween pushes the two links to opposite edges of the full-width row.
            Row(Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                CustomText(
                    text = "Forgot Password?",
                    style = typography.body2,
                    modifier = Modifier.clickable { onClickForgotPassword() }
                    )
                    CustomText(
                        text = "Resend Verification",
                        style = typography.body2,
                        modifier = Modifier.clickable { onClickResendVerification() }
                    )
            }
            Spacer(Modifier.height(defaultDimensions.medium))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                NotSignedInContactUsSection()
            }

            // Extra room so the fields stay reachable above the open keyboard
            if (keyboardStatus) {
                // The 420.dp spacer exists only while the keyboard is open, so the scrollable
                // height shrinks back once the keyboard closes.
                Spacer(modifier = Modifier.height(420.dp))
            }
        }
    }
}
