package com.norlelio.thefoodpurveyor.services

import kotlin.random.Random

/**
 * Manages the reminder display schedule for push and email
 * subscribe prompts.
 *
 * Cadence:
 *   - Dismiss 1-3 → next show after 5 app launches
 *   - Dismiss 4 → single last attempt after 30 days
 *   - Dismiss 5+ → stop forever
 *
 * State is channel-scoped (push and email tracked separately) and persisted via
 * the SharedPreferences singleton.
 */
class MarketingReminderSchedule(private val channel: Channel) {

    /**
     * Subscription channel. Tracks dismiss/launch state independently.
     */
    enum class Channel { PUSH, EMAIL }

    fun getDismissCount(): Int = when (channel) {
        Channel.PUSH -> SharedPreferences.pushSubscribeDismissCount
        Channel.EMAIL -> SharedPreferences.emailSubscribeDismissCount
    }

    private fun setDismissCount(value: Int) {
        when (channel) {
            Channel.PUSH -> SharedPreferences.pushSubscribeDismissCount = value
            Channel.EMAIL -> SharedPreferences.emailSubscribeDismissCount = value
        }
    }

    private fun getLaunchCount(): Int = when (channel) {
        Channel.PUSH -> SharedPreferences.pushSubscribeLaunchCount
        Channel.EMAIL -> SharedPreferences.emailSubscribeLaunchCount
    }

    private fun setLaunchCount(value: Int) {
        when (channel) {
            Channel.PUSH -> SharedPreferences.pushSubscribeLaunchCount = value
            Channel.EMAIL -> SharedPreferences.emailSubscribeLaunchCount = value
        }
    }

    private fun getLastDismissDate(): Long = when (channel) {
        Channel.PUSH -> SharedPreferences.pushSubscribeLastDismissDate
        Channel.EMAIL -> SharedPreferences.emailSubscribeLastDismissDate
    }

    private fun setLastDismissDate(value: Long) {
        when (channel) {
            Channel.PUSH -> SharedPreferences.pushSubscribeLastDismissDate = value
            Channel.EMAIL -> SharedPreferences.emailSubscribeLastDismissDate = value
        }
    }

    /**
     * Returns true if this channel's subscribe prompt should be shown now,
     * based on the cadence + current persisted state.
     */
    fun shouldShow(): Boolean {
        val dismissCount = getDismissCount()
        val launchCount = getLaunchCount()

        return when {
            // Dismiss 5+ → stop forever
            dismissCount >= 5 -> false

            // Last attempt: dismiss 4 → show once after 30+ days
            dismissCount == 4 -> {
                val lastDismiss = getLastDismissDate()
                // A stored date of 0 never qualifies, so a zero timestamp with a count of 4 keeps
                // the prompt hidden. The check uses the wall clock, so moving the device clock
                // back delays it.
                lastDismiss > 0 && System.currentTimeMillis() - lastDismiss >= THIRTY_DAYS_MS
            }

            // Active cycle: dismiss 1-3 → show after 5 launches
            dismissCount in 1..3 -> {
                // The launch count is reset to 0 on every dismissal, so this counts launches since
                // the last dismissal.
                launchCount >= 5
            }

            // Fresh: never dismissed → show immediately
            else -> dismissCount == 0
        }
    }

    companion object {
        /**
         * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms. This exceeds Int.MAX_VALUE, hence the Long
         * literal.
         */
        private const val THIRTY_DAYS_MS = 2592000000L

        /**
         * Picks one of the two variants at random.
         */
        fun randomVariant(variantA: Pair<String, String>, variantB: Pair<String, String>): Pair<String, String> =
            if (Random.nextBoolean()) variantA else variantB

    }

    /**
     * Records a user dismissal: increments dismiss count, resets launch counter,
     * stamps the date for the 30-day last-attempt timer.
     */
    fun recordDismissal() {
        // The fourth dismissal starts the 30-day wait from its own timestamp. A fifth dismissal
        // moves the count to 5, which stops the prompt for good.
        setDismissCount(getDismissCount() + 1)
        setLaunchCount(0)
        setLastDismissDate(System.currentTimeMillis())
    }

    /**
     * Increments the launch counter used by the active-cycle 5-launch threshold.
     */
    fun incrementLaunchCount() {
        // The launch count only matters while the dismiss count is 1 to 3; otherwise it is still
        // counted but ignored.
        setLaunchCount(getLaunchCount() + 1)
    }

    /**
     * Wipes all three state fields for this channel.
     */
    fun clear() {
        setDismissCount(0)
        setLaunchCount(0)
        setLastDismissDate(0L)
    }
}
