/*
 * Shows a static, scrollable About page: a navigation bar with a back action above one block of
 * company text. The screen view is reported to analytics under this function's own name. The only
 * event, the back tap, goes straight to the caller through onClickBack.
 */
package com.norlelio.thefoodpurveyor.account

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.body2

/**
 * Holds no state apart from the scroll position, which rememberScrollState keeps across
 * recompositions.
 */
@Composable
fun AboutScreen(
    // Events
    onClickBack: () -> Unit
) {
    // The anonymous object's class is enclosed by this function, so enclosingMethod yields its
    // name, AboutScreen; if the name can't be resolved, null is passed.
    trackScreenView(object{}.javaClass.enclosingMethod?.name)

    // Scaffold's content padding is ignored; spacing comes from defaultDimensions.medium below.
    Scaffold { _ ->
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            // Navigation Bar
            NavigationBar(
                screenTitle = "About",
                onClickBack = onClickBack
            )

            // Main Content
            Column(
                modifier = Modifier.padding(defaultDimensions.medium)
            ) {
                // One text block: the \n\n sequences split it into paragraphs, and the outer
                // verticalScroll lets it run past the screen height.
                CustomText(
                    text = "Established in 2017, but with a heritage that goes back to 1997, The Food Purveyor currently operates five supermarket brands: Village Grocer, Ben's Independent Grocer (B.I.G.), B.S.C. Fine Foods, Pasaraya OTK and an e-commerce platform “Bites Shop”. \n\nThe Food Purveyor also established its own membership loyalty program “Bites” that offers their customer with 1 point reward for every RM2 spent. Each brand provides distinct grocery offerings, appealing to different segments of Malaysia's customer demographic. \n\nAs the name suggests, The Food Purveyor aims to be the leading name in offering a wide range of grocery and food products ranging from fresh produce and popular brands to rare-to-find delicacies. The company takes pride in curating and selecting the best food products sourced from worldwide for its customers to enjoy. \n\nCurrently, The Food Purveyor manages over 50 stores covering Penang, Klang Valley, Negeri Sembilan and Johor Bahru. For more information, please visit www.supermarket-group.example.",
                    style = typography.body2
                )
            }
        }
    }
}
