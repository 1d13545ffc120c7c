/*
 * Steps MarketingReminderSchedule through its dismissal rules for the push channel. The first
 * three dismissals each wait five launches, the fourth waits 30 days, and the fifth stops the
 * prompt. The test sets the last-dismiss date directly in SharedPreferences instead of waiting.
 */
package com.norlelio.thefoodpurveyor.services

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MarketingReminderScheduleTest {

    private val schedule = MarketingReminderSchedule(MarketingReminderSchedule.Channel.PUSH)

    @Test
    fun cadenceFollowsTheDismissCount() {
        // Clearing first makes the counts start from zero whatever an earlier test stored.
        schedule.clear()
        assertTrue("a fresh member is asked at once", schedule.shouldShow())

        // After each of dismissals 1 to 3, four launches are not enough and the fifth brings the
        // prompt back.
        for (dismissal in 1..3) {
            schedule.recordDismissal()
            repeat(4) { schedule.incrementLaunchCount() }
            assertFalse("dismissal $dismissal waits five launches", schedule.shouldShow())
            schedule.incrementLaunchCount()
            assertTrue(schedule.shouldShow())
        }

        schedule.recordDismissal()
        repeat(10) { schedule.incrementLaunchCount() }
        assertFalse("the fourth dismissal waits 30 days, not launches", schedule.shouldShow())
        // Moving the push dismiss date back 31 days (31 × 86,400,000 ms) passes the 30-day wait.
        SharedPreferences.pushSubscribeLastDismissDate = System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000
        assertTrue(schedule.shouldShow())

        schedule.recordDismissal()
        // Even a dismiss date far in the past does not bring the prompt back after the fifth
        // dismissal.
        SharedPreferences.pushSubscribeLastDismissDate = 1L
        assertFalse("five dismissals stop the prompt", schedule.shouldShow())
        // The EMAIL channel keeps its own count, which stays 0 after five push dismissals.
        assertEquals(0, MarketingReminderSchedule(MarketingReminderSchedule.Channel.EMAIL).getDismissCount())
    }
}
