package com.norlelio.thefoodpurveyor

import android.app.Application
import android.content.Context
import android.provider.Settings

import com.google.firebase.FirebaseApp
import com.norlelio.telemetrymanager.TelemetryManager
import com.norlelio.thefoodpurveyor.services.DataRepository

class App : Application() {

    companion object {
        val context: Context get()  {
            return instance.applicationContext;
        }

        private lateinit var instance: App
    }

    /**
     * Set at construction, before onCreate, so App.context works from then on. Reading it earlier
     * throws, because instance is lateinit.
     */
    init {
        instance = this
    }

    /**
     * TelemetryManager gets the token, member, push token and IP as they are at process start,
     * with any null value sent as an empty string. Later changes are not passed on by this call.
     */
    override fun onCreate() {
        super.onCreate()
        // FirebaseInitProvider does this first on a device; hosts that run no content provider
        // (Robolectric) rely on this call, which otherwise returns the existing app.
        FirebaseApp.initializeApp(this)

        // Initialize telemetry with device info
        TelemetryManager.init(
            applicationContext,
            "com.foodpurveyor.bites",
            "production",
            "com.foodpurveyor.bites",
            "3.0.114",
            "300114",
            android.os.Build.VERSION.RELEASE,
            android.os.Build.MODEL,
            DataRepository.token.value ?: "",
            Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID),
            DataRepository.member.value?.email ?: "",
            DataRepository.member.value?.id ?: "",
            DataRepository.pushToken.value ?: "",
            DataRepository.ipAddress.value ?: ""
        )

    }
}
