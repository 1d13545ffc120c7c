package com.norlelio.thefoodpurveyor

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.ComposeTestRule

/** The app as Android starts it: App, then MainActivity, against the stand-ins. */
fun appRule() = createAndroidComposeRule<MainActivity>()

typealias AppRule = androidx.compose.ui.test.junit4.AndroidComposeTestRule<*, MainActivity>

/** Lets the app's callbacks land (network answers come back on the main looper) until [done]. */
fun ComposeTestRule.settle(timeoutMillis: Long = 20_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        waitForIdle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "not settled within $timeoutMillis ms" }
        Thread.sleep(50)
    }
}

/** Waits until [text] shows (substring), for what arrives from a stand-in. */
fun ComposeTestRule.awaitText(text: String, timeoutMillis: Long = 20_000) = settle(timeoutMillis) {
    onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
}
