/*
 * Renders a scrollable help screen telling Apple ID users to contact support, with a button that
 * hands a prefilled recipient, subject and template body to sendEmail. Back navigation is left to
 * the caller through onBackClick, and the only state the screen holds is its scroll position.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.tools.sendEmail
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

@Composable
fun LoginWithAppleIDScreen(
    onBackClick: () -> Unit = {}
) {
    // The anonymous object's enclosing method is this composable, so the name reported is the
    // function's own name, or null if reflection finds none. As a plain call in the body, it runs
    // again on every recomposition.
    trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // Remembered so the scroll offset survives recomposition; verticalScroll below reads and
    // updates it.
    val scrollState = rememberScrollState()
    // Captured here because sendEmail needs a Context, and the click lambda cannot read
    // composition locals itself.
    val context = LocalContext.current

    // With no bottom bar, only the top of innerPadding is applied, which keeps the column below
    // the NavigationBar.
    Scaffold(
        containerColor = white,
        topBar = {
            NavigationBar(
                screenTitle = "Sign In",
                onClickBack = onBackClick
            )
        },
        bottomBar = {},
        content = { innerPadding ->

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = defaultDimensions.medium)
                    .padding(top = innerPadding.calculateTopPadding())
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(modifier = Modifier.height(defaultDimensions.medium))

                CustomText(
                    text = "Please contact us to sign into your Bites account associated with your Apple ID.\n\n" +
                            "We thank you for your patience.",
                    style = typography.body2
                )

                Spacer(modifier = Modifier.height(defaultDimensions.medium))

                // remember(context) builds the click lambda once and rebuilds it only when context
                // changes, so Button1 gets the same instance across recompositions.
                Button1(
                    onClick = remember(context) {
                        {
                            // The angle-bracket fields in the body are placeholders for the user
                            // to fill in before sending.
                            sendEmail(
                                context = context,
                                emailList = listOf("support@mail.example"),
                                subject = "Bites: Reset Email and Password for Sign-In With Apple user",
                                body = "(Please provide your details)\n\n" +
                                        "I am a user of Sign-In With Apple.\n\n" +
                                        "Current email: <current email>\n" +
                                        "Member phone: <member phone>\n\n" +
                                        "Please help to reset my email and password for my account.\n\n" +
                                        "Thank you."
                            )
                        }
                    },
                    label = "Contact Us"
                )
            }
        }
    )
}
