/*
 * Builds the sign-in screen as one stateless composable that wires each of its four callbacks to a
 * single tappable element: the back control in the top bar, the email button, the third-party
 * button and the "Register here." text. The screen only reports taps, so navigation is left
 * entirely to the caller. Apart from the remembered scroll position, it holds no state. Its
 * content is a centred, vertically scrolling column of logo, buttons and texts, with gaps taken
 * from defaultDimensions.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.Button2
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

@Composable
fun SignInScreen(onClickBack: () -> Unit, onClickSignInWithEmail: () -> Unit, onClickSignInThirdParty: () -> Unit, onClickRegister: () -> Unit) {

    // Remembering the scroll state keeps the scroll offset across recompositions, so the column
    // does not jump back to the top when it redraws.
    val scrollState = rememberScrollState()
    // Logo width as a fraction of the screen width
    val screenWidth = LocalConfiguration.current.screenWidthDp * 0.304

    // Only the top inset from paddingValues is applied to the column, which pushes the content
    // below the navigation bar. The bottom inset is not used.
    Scaffold (
        topBar = { NavigationBar(onClickBack = onClickBack, drawBottomBorder = false) },
        containerColor = white,
        content = { paddingValues ->

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = defaultDimensions.medium)
                    .padding(top = paddingValues.calculateTopPadding())
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                Spacer(modifier = Modifier.height(defaultDimensions.medium))

                // The width comes from the screen width, so the logo scales with the device. For
                // example, a 360dp-wide screen gives 360 × 0.304 = 109.44dp.
                Image(
                    painter = painterResource(id = R.drawable.ic_bites_logo_full),
                    contentDescription = "Bites logo",
                    modifier = Modifier.width(screenWidth.dp)
                )

                Spacer(modifier = Modifier.height(defaultDimensions.large))

                // Email sign-in is the primary action, so it uses Button1, while the third-party
                // option below uses Button2.
                Button1(
                    onClick = onClickSignInWithEmail,
                    label = "Sign In With Email"
                )

                Spacer(modifier = Modifier.height(defaultDimensions.medium))

                CustomText(
                    text = "or",
                    style = typography.body2
                )

                Spacer(modifier = Modifier.height(defaultDimensions.medium))

                CustomText(
                    text = "Previously signed in with Facebook, Google, or Apple ID? Continue here:",
                    style = typography.body2
                )

                Spacer(modifier = Modifier.height(defaultDimensions.small))

                // A single callback covers all three named providers, and this screen does not
                // tell them apart.
                Button2(
                    onClick = onClickSignInThirdParty,
                    label = "Facebook / Google / Apple ID",
                    style = typography.body2
                )

                // Two large gaps added together set the register prompt clearly apart from the
                // sign-in options above it.
                Spacer(modifier = Modifier.height(defaultDimensions.large + defaultDimensions.large))

                // Centring the row lets the two texts read as one sentence, and top alignment
                // lines up their first lines if either one wraps.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    CustomText(
                        text = "Not yet a Bites member? ",
                        style = typography.body2
                    )

                    CustomText(
                        text = "Register here.",
                        color = plum,
                        style = typography.body2,
                        modifier = Modifier.clickable {
                            // Only the "Register here." text is clickable, and tapping it calls
                            // onClickRegister; the "Not yet a Bites member?" text beside it does
                            // nothing on tap.
                            onClickRegister()
                        }
                    )
                }
            }
        }
    )
}
