// The start command's host: Robolectric starts App and MainActivity as Android would (the
// stand-ins are already up through StandInsPlugin), lets the first screen settle, prints the texts
// on screen, then ends. Run it with `mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false`.
package com.norlelio.stubs

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.norlelio.thefoodpurveyor.MainActivity
import com.norlelio.thefoodpurveyor.services.DataRepository
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Start {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val end = System.currentTimeMillis() + 30_000
        while (DataRepository.eventBanners.value.isNullOrEmpty() || DataRepository.events.value.isNullOrEmpty()) {
            check(System.currentTimeMillis() < end) { "no content from the CMS within 30 s" }
            app.waitForIdle()
            Thread.sleep(50)
        }
        app.waitForIdle()
        app.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
            .forEach { println(it) }
    }
}
