/*
 * Shows a sign-in notice screen telling users that Facebook, Google and Apple ID sign-ins are no
 * longer supported, and asking which of these services they used before. The screen keeps no state
 * of its own beyond its scroll position. Each tap is passed unchanged to a lambda supplied by the
 * caller, so the caller decides what back, Facebook / Google and Apple ID lead to. Scaffold
 * supplies the top navigation bar and the bottom opening-hours section, and the scrollable column
 * in between holds the notice, the two choices and a contact section.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import com.norlelio.thefoodpurveyor.tools.sendEmail
import com.norlelio.thefoodpurveyor.ui.components.Button2
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.white
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.body2Bold
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.norlelio.thefoodpurveyor.ui.theme.typography

/**
 * Because this annotation marks an experimental API, every caller of this function must also opt
 * in.
 */
@ExperimentalAnimationApi
@Composable
fun SignInThirdPartyScreen(
    onClickBack: () -> Unit,
    onClickSignInFBGoogle: () -> Unit,
    onClickSignInAppleID: () -> Unit,
) {
    // The scroll state is remembered, so the column keeps its scroll position when the screen
    // recomposes.
    val scrollState = rememberScrollState()

    // The content lambda receives the padding the bars take up.
    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "Sign In",
                onClickBack = onClickBack,
            )
        },
        bottomBar = {
            OperationHourSection()
        },
        containerColor = white
    ) { values ->
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = defaultDimensions.medium)
                .padding(top = values.calculateTopPadding())
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The column uses only the top value of that padding, next to its own medium
            // horizontal padding.
            Spacer(Modifier.height(defaultDimensions.medium))
            // The grey background sits on the Box and the padding sits on the text inside it, so
            // the grey extends a small margin past the notice text on every side.
            Box(
                modifier = Modifier
                    .background(lightGrey),
                contentAlignment = Alignment.TopStart
            ){
                CustomText(
                    text = "Bites is no longer supporting Facebook, Google, and Apple ID sign ins. If you previously used any of these services to sign in, please follow the following steps to sign in:",
                    style = typography.subText,
                    modifier = Modifier.padding(defaultDimensions.small)
                )
            }
            Spacer(Modifier.height(defaultDimensions.medium))
            CustomText(
                text = "Please select the service that you previously used to sign into Bites:",
                style = typography.body2Bold,
            )

            Spacer(Modifier.height(defaultDimensions.medium))
            // Taps are forwarded straight to the caller's callbacks.
            Button2(
                onClick = onClickSignInFBGoogle,
                label = "Facebook / Google",
                style = typography.body2,
            )
            // A small gap keeps the two service buttons closer together than the medium gaps
            // between the other sections.
            Spacer(Modifier.height(defaultDimensions.small))
            Button2(
                onClick = onClickSignInAppleID,
                label = "Apple ID",
                style = typography.body2
            )



            // A large gap separates the contact section from the sign-in choices above it.
            Spacer(Modifier.height(defaultDimensions.large))
            NotSignedInContactUsSection()

        }
    }

}
