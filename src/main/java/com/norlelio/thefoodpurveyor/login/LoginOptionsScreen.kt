/*
 * Draws the login choices screen: a back bar, the logo, an email sign-in button, a third-party
 * sign-in button and a register link. It keeps no state of its own apart from the scroll position;
 * each tap just calls the matching lambda the caller passed in, so navigation lives outside this
 * function. The logo's width follows the device's screen width, and the column scrolls so the
 * content still fits on short screens.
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
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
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
fun LoginOptionsScreen(
    onClickBack: () -> Unit,
    onClickSignInWithEmail: () -> Unit,
    onClickSignInThirdParty: () -> Unit,
    onClickRegister: () -> Unit
) {
    // Passes this function's own name, found through an anonymous object's enclosing method; the
    // name may be null if no enclosing method is found, and the call repeats on every composition.
    trackScreenView(object {}.javaClass.enclosingMethod?.name)

    val scrollState = rememberScrollState()
    // Reading the configuration here means the logo width is worked out again when the
    // configuration changes, such as on rotation.
    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp

    // The back bar sits in the top slot, so the column below must be pushed down by the Scaffold's
    // top padding.
    Scaffold (
        topBar = { NavigationBar(onClickBack = onClickBack) },
        containerColor = white
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = defaultDimensions.medium, vertical = 0.dp)
                .padding(top = paddingValues.calculateTopPadding())
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Spacer(Modifier.height(defaultDimensions.medium))
            // The logo takes 30.4% of the screen width, e.g. a 360dp-wide screen gives 360 × 0.304
            // = 109.44dp.
            Image(
                painter = painterResource(R.drawable.ic_bites_logo_full),
                contentDescription = "Bites logo",
                modifier = Modifier.width((screenWidthDp * 0.304).dp),
            )
            Spacer(Modifier.height(defaultDimensions.large))
            // The email sign-in button comes first, above the "or" divider text.
            Button1(
                onClick = onClickSignInWithEmail,
                label = "Sign In With Email"
            )
            Spacer(Modifier.height(defaultDimensions.medium))
            CustomText(
                text = "or",
                style = typography.body2,
            )
            Spacer(Modifier.height(defaultDimensions.medium))
            CustomText(
                text = "Previously signed in with Facebook, Google, or Apple ID? Continue here:",
                style = typography.body2,
            )
            Spacer(Modifier.height(defaultDimensions.small))
            // The third-party button uses the smaller body2 text style, the same as the text above
            // it.
            Button2(
                onClick = onClickSignInThirdParty,
                label = "Facebook / Google / Apple ID",
                style = typography.body2
            )
            // The gap above the register line is two large dimensions added together.
            Spacer(Modifier.height(defaultDimensions.large + defaultDimensions.large))
            // The row centres the two texts so they read as one line; the trailing space in the
            // first text separates them.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                CustomText(
                    text = "Not yet a Bites member? ",
                    style = typography.body2,
                )
                // Only "Register here." is clickable, and it calls onClickRegister.
                CustomText(
                    text = "Register here.",
                    style = typography.body2,
                    color = plum,
                    modifier =  Modifier.clickable(
                        onClick = { onClickRegister() })
                )
            }
        }
    }
}
