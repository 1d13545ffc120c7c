/*
 * Shows a sign-in screen explaining that social sign-ins are no longer supported and lets the user
 * pick which one they used before. Taps on the back arrow and the two service buttons go straight
 * to caller-supplied lambdas, so all navigation happens outside this file. The scrolling body ends
 * with a link that hands a prefilled enquiry email to sendEmail. A fixed bottom bar shows customer
 * service hours.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.tools.sendEmail
import com.norlelio.thefoodpurveyor.ui.components.Button2
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.body2Bold
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

/**
 * The screen holds no state of its own besides scroll position. Facebook and Google share one
 * callback, while Apple ID has its own, so the caller decides where each path leads.
 */
@Composable
fun LoginThirdPartyScreen(
    onClickBack: () -> Unit,
    onClickSignInFBGoogle: () -> Unit,
    onClickSignInAppleID: () -> Unit,
) {
    // Screen name is taken from the enclosing function via reflection
    trackScreenView(object : Any() {}.javaClass.enclosingMethod?.name)

    // The state is remembered so the scroll offset survives recomposition. Without it, every
    // recomposition would jump the column back to the top.
    val scrollState = rememberScrollState()
    // The Scaffold pins the navigation bar and the hours section outside the scrolling column.
    // innerPadding keeps the column's content from sliding under either bar.
    Scaffold(
        topBar = { NavigationBar(screenTitle = "Sign In", onClickBack = onClickBack) },
        bottomBar = { OperationHourSection() },
        containerColor = white
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = defaultDimensions.medium)
                .padding(top = innerPadding.calculateTopPadding(), bottom = innerPadding.calculateBottomPadding())
                .verticalScroll(state = scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // The grey background sits on the Box, and the padding sits on the text inside it. The
            // notice therefore gets an inset grey panel rather than grey margins.
            Box(
                modifier = Modifier.background(lightGrey),
                contentAlignment = Alignment.TopStart
            ) {
                CustomText(
                    text = "Bites is no longer supporting Facebook, Google, and Apple ID sign ins. If you previously used any of these services to sign in, please follow the following steps to sign in:",
                    style = typography.subText,
                    modifier = Modifier.padding(defaultDimensions.small)
                )
            }
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            CustomText(text = "Please select the service that you previously used to sign into Bites:", style = typography.body2Bold)
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // Both buttons share the body2 style and are separated by a small gap. The larger gap
            // after them sets the help link apart from the choices.
            Button2(onClick = onClickSignInFBGoogle, label = "Facebook / Google", style = typography.body2)
            Spacer(modifier = Modifier.height(defaultDimensions.small))
            Button2(onClick = onClickSignInAppleID, label = "Apple ID", style = typography.body2)
            Spacer(modifier = Modifier.height(defaultDimensions.large))
            // The help link sits inside the scrolling column, so on short screens it only appears
            // after scrolling, unlike the fixed hours bar.
            NotSignedInContactUsSection()
        }
    }
}

@Composable
fun NotSignedInContactUsSection() {
    // The context is read here in composable scope and captured by the click lambda below, because
    // a CompositionLocal cannot be read inside the lambda itself.
    val mContext = LocalContext.current
    val subject = "General Enquiry"
    // The body is a fill-in template joined with newline characters, leaving blank labels for the
    // user to complete. It is rebuilt on each recomposition rather than remembered.
    val body = "Mobile number :\n" +
            "\n" +
            "Optional details :-\n" +
            "• Alternative email address:\n" +
            "• Alternative mobile number:\n" +
            "• Bites Card number (8 digits e.g. 88XXXXXX):\n" +
            "\n" +
            "I would like to enquire on the following:\n" +
            "[Message]\n" +
            "\n" +
            "Note:\n" +
            "• For queries relating to online purchase via http://shop.example / Bites Shop app, please contact shop@company.example / +00 0000 0000\n" +
            "\n" +
            "• For any points dispute, please attach a copy of the receipt with a clearly visible receipt number\n"
    // Centering the Row makes the plain and bold pieces read as one line. Only the second piece
    // reacts to taps.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        CustomText(text = "Get help ", style = typography.body2)
        // The tap passes a one-address recipient list plus the subject and body above to
        // sendEmail, which decides how the email is opened.
        CustomText(
            text = "here",
            style = typography.body2.copy(fontWeight = FontWeight.Bold),
            color = plum,
            modifier = Modifier.clickable { sendEmail(context = mContext, emailList = listOf("help@company.example"), subject = subject, body = body) }
        )
    }
}

@Composable
fun OperationHourSection() {
    // Used as the Scaffold's bottomBar, this stays visible while the content scrolls. The bottom
    // padding keeps the text off the screen edge.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = defaultDimensions.medium)
            .padding(bottom = defaultDimensions.small),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CustomText(text = "Operation hours: Our customer service is available from 9am-6pm, Mon-Fri (excluding public holidays). Thank you.", style = typography.subText, textAlign = TextAlign.Center)
    }
}
