package com.norlelio.thefoodpurveyor

import org.robolectric.shadows.ShadowLooper

/** Runs the main looper, where the app's callbacks land, until [done] holds. */
fun awaitMain(timeoutMillis: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!done()) {
        check(System.currentTimeMillis() < end) { "no answer within $timeoutMillis ms" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
}
