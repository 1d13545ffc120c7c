/*
 * Checks that sorting Event values gives one order whatever the starting order, with dated events
 * ahead of undated ones.
 */
package com.norlelio.thefoodpurveyor.manager_cms

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class EventTest {

    /**
     * Only the title and start vary between events. Every other argument is the same, including
     * "1" in the same position.
     */
    private fun event(title: String, start: Long?) =
        Event(title, title, null, start?.let { Date(it) }, null, "1", EventUrls(emptyList()), "", "")

    @Test
    fun eventsOfOnePrioritySortTheSameInAnyOrder() {
        val dated = event("Cake", 1_000)
        val undated = event("Bread", null)
        val later = event("Apple", 2_000)
        // Sorting gives Cake (1000), then Apple (2000), then Bread (no start). Bread would come
        // first by title alone, so the start date outranks the title.
        assertEquals(listOf(dated, later, undated), listOf(dated, undated, later).sorted())
        assertEquals(listOf(dated, later, undated), listOf(undated, dated, later).sorted())
    }
}
