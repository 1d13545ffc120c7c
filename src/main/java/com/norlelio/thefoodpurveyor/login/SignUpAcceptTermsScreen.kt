/*
 * Shows a sign-up step where the user reads the terms in an embedded web page and then agrees or
 * disagrees. The caller supplies both outcomes as callbacks. The top bar's back action and the
 * DISAGREE button share onClickDisagree, so backing out counts as declining. No choice is stored
 * here: acceptance reaches the app only through onClickAgree.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.norlelio.thefoodpurveyor.general.WebPage
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.Button2
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.button1
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.typography

@Composable
fun SignUpTermsScreen(
    onClickDisagree: () -> Unit,
    onClickAgree: () -> Unit
) {

    // Scaffold keeps the top and bottom bars fixed and places the content between them, so the
    // buttons stay reachable however long the terms page is.
    Scaffold(
        topBar = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                //TOP BAR
                NavigationBar(
                    onClickBack = onClickDisagree
                )
                // The top padding is the sum of medium and small. For example, with medium at
                // 16.dp and small at 8.dp, the prompt gets 24.dp above it and 8.dp below.
                Box(
                    modifier = Modifier
                        .padding(horizontal = defaultDimensions.medium)
                        .padding(top = defaultDimensions.medium + defaultDimensions.small, bottom = defaultDimensions.small),
                    contentAlignment =  Alignment.TopStart
                ) {
                    CustomText("To register, please review and agree with the following terms and conditions:")
                }

            }
        },
        bottomBar = {

            Row (
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = defaultDimensions.medium, vertical = defaultDimensions.medium),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                //BUTTONS
                Button2(
                    onClick = onClickDisagree,
                    label = "DISAGREE",
                    style = typography.button1,
                    modifier = Modifier.weight(1f)
                )
                // Both buttons use weight 1f, so they split the row width left after this fixed
                // gap equally and stay the same size.
                Spacer(modifier = Modifier.width(defaultDimensions.small))
                Button1(
                    onClick = onClickAgree,
                    label = "AGREE",
                    modifier = Modifier.weight(1f)
                )

            }

        }
    ) {
        // The Scaffold's inner padding is applied here. Without it, the web page would draw
        // underneath the top and bottom bars.
        Column (
            modifier = Modifier
                .padding(it)
        ) {
            // The terms are the same page as the account tab's Terms of Use
            WebPage("https://docs.example/terms/", Modifier.fillMaxSize(), javaScript = false)
        }
    }
}
