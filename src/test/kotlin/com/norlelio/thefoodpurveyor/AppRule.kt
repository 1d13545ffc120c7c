package com.norlelio.thefoodpurveyor

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.services.SharedPreferences
import org.junit.rules.ExternalResource

/** The app as Android starts it: App, then MainActivity, against the stand-ins. */
fun appRule() = createAndroidComposeRule<MainActivity>()

/**
 * The app's singletons outlive a test in this JVM: each test starts and ends signed out (as the app
 * signs out) with fresh preferences and no error dialog up, as after a fresh install.
 */
fun signedOut() = object : ExternalResource() {
    override fun before() = reset()
    override fun after() = reset()
    private fun reset() {
        SRMManager.logout()
        SharedPreferences.clear()
        DataRepository.isErrorDialogShown.value = false
    }
}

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

/** Waits until no node shows [text]. */
fun ComposeTestRule.awaitGone(text: String, substring: Boolean = false, useUnmergedTree: Boolean = false) = settle {
    onAllNodesWithText(text, substring, useUnmergedTree = useUnmergedTree).fetchSemanticsNodes().isEmpty()
}

/** Taps the back chevron of the screen on top. */
fun ComposeTestRule.back() = onAllNodesWithContentDescription("Icon").onLast().performClick()

/** The first WebView in this view's tree. */
fun View.findWebView(): WebView? = this as? WebView
    ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findWebView() } }
