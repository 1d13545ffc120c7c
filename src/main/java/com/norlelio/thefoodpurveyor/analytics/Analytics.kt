/*
 * Tags Firebase Analytics activity with the member id from SharedPreferences, using the
 * application context held by App.
 */
package com.norlelio.thefoodpurveyor.analytics

import com.google.firebase.analytics.FirebaseAnalytics
import com.norlelio.thefoodpurveyor.App
import com.norlelio.thefoodpurveyor.services.SharedPreferences

object Analytics {

    fun setUserId() {
        FirebaseAnalytics.getInstance(App.context).setUserId(SharedPreferences.memberId)
    }
}
