// The start command's host: Robolectric starts App and MainActivity as Android would (the
// stand-ins are already up through StandInsPlugin), lets the first screen settle, prints the texts
// on screen, then ends. Run it with `mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false`.
package com.norlelio.stubs

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import com.norlelio.thefoodpurveyor.appRule
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.settle
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Start {
    @get:Rule
    val app = appRule()

    @Test
    fun start() {
        app.settle(30_000) { !DataRepository.eventBanners.value.isNullOrEmpty() && !DataRepository.events.value.isNullOrEmpty() }
        app.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
            .forEach { println(it) }
    }
}
