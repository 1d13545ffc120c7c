/*
 * Starts the whole app under Robolectric and checks three things: home content loads, all four
 * tabs exist, and tapping each tab shows text from its own screen before Home comes back.
 */
package com.norlelio.thefoodpurveyor

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val app = appRule()

    @Test
    fun homeShowsContentAndEachTabOpensItsScreen() {
        // awaitText keeps polling because this text arrives through network answers that land on
        // the main looper.
        app.awaitText("Latte Art Workshop")
        for (tab in listOf("Home", "Rewards", "Account", "Shop")) app.onNodeWithText(tab).assertExists()

        app.onNodeWithText("Rewards").performClick()
        app.awaitText("Enter Promo Code")
        app.onNodeWithText("Account").performClick()
        app.awaitText("FAQs")
        app.onNodeWithText("Shop").performClick()
        app.awaitText("SHOP ONLINE NOW")
        app.onNodeWithText("Home").performClick()
        app.awaitText("Latte Art Workshop")
    }
}
