/*
 * Shows a help screen for Sign-In With Apple users: a navigation bar with a back action, an
 * explanatory message and a Contact Us button. Tapping the button passes a fixed recipient list,
 * subject and body, together with the current Context, to sendEmail, so the user can ask support
 * to reset their email and password.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.thefoodpurveyor.tools.sendEmail
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white
import com.norlelio.thefoodpurveyor.ui.theme.body2

@OptIn(ExperimentalAnimationApi::class, ExperimentalMaterial3Api::class)
@Composable
fun SignInWithAppleIDScreen(
    onClickBack: () -> Unit = {}
) {

    val viewModel = viewModel<SignInWithAppleIDViewModel>()

    val scrollState = rememberScrollState()
    // Context is read during composition so the click lambda, which runs later outside
    // composition, can still pass it to sendEmail.
    val mContext = LocalContext.current

    val listTo = listOf("support@mail.example")
    val subject = "Bites: Reset Email and Password for Sign-In With Apple user"
    // The body is a template: the parts in angle brackets are placeholders for the user to replace
    // before sending.
    val body = "(Please provide your details)\n\n" +
            "I am a user of Sign-In With Apple.\n\n" +
            "Current email: <current email>\n" +
            "Member phone: <member phone>\n\n" +
            "Please help to reset my email and password for my account.\n\n" +
            "Thank you."

    Scaffold(
        containerColor = white,
        topBar = {
            NavigationBar(screenTitle = "Sign In", onClickBack = onClickBack)
        },
        bottomBar = {}
    ) {
        // Horizontal padding is applied first, then the top padding from the Scaffold's content
        // padding so the text starts below the navigation bar. Bottom is zero because bottomBar is
        // empty. Scrolling keeps the text and button reachable on short screens.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = defaultDimensions.medium, vertical = 0.dp)
                .padding(
                    start = 0.dp,
                    top = it.calculateTopPadding(),
                    end = 0.dp,
                    bottom = 0.dp
                )
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            CustomText(
                text = "Please contact us to sign into your Bites account associated with your Apple ID." +
                        "\n\nWe thank you for your patience.",
                style = typography.body2
            )

            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            // The only action in the body; the back arrow in the navigation bar is the only other
            // way to leave the screen.
            Button1(
                label = "Contact Us",
                onClick = {
                    sendEmail(
                        context = mContext,
                        emailList = listTo,
                        subject = subject,
                        body = body
                    )
                }
            )

        }
    }

}
