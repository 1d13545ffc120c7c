/*
 * Records screen views from composables: the name goes to Logcat, to Firebase Analytics as a
 * SCREEN_VIEW event and to the Crashlytics log, while a null name is reported to Crashlytics as a
 * non-fatal exception.
 */
package com.norlelio.thefoodpurveyor.analytics

import android.util.Log

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.logEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.crashlytics
import com.google.firebase.Firebase
import com.norlelio.thefoodpurveyor.App

/**
 ** Log Firebase & Crash Analytics screen views. log once when compose get created
 * */
@Composable
fun trackScreenView(screenName: String?) {
    // Keying on Unit runs the effect once when the composable enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        Log.v("Analytics", "logScreenView: $screenName")

        if (screenName != null) {
            FirebaseAnalytics.getInstance(App.context).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
                param(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
            }

            FirebaseCrashlytics.getInstance().log(screenName)

        } else {
            Firebase.crashlytics.recordException(Throwable("Screen name is null"))
        }
    }
}

/**
 * The JvmName keeps this extension from clashing with the function above, since both compile to a
 * static method taking one String.
 */
@Composable
@JvmName("trackScreenViewOf")
fun String?.trackScreenView() = trackScreenView(this)
