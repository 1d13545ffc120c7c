package com.norlelio.thefoodpurveyor

import android.app.Application
import android.content.Context
import android.provider.Settings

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

        // Initialize telemetry with device info
        TelemetryManager.init(
            context = applicationContext,
            packageName = "com.foodpurveyor.bites",
            environment = "production",
            projectSlug = "com.foodpurveyor.bites",
            version = "3.0.114",
            buildNumber = "300114",
            osVersion = android.os.Build.VERSION.RELEASE,
            model = android.os.Build.MODEL,
            accessToken = DataRepository.token.value ?: "",
            deviceId = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID),
            memberEmail = DataRepository.member.value?.email ?: "",
            memberId = DataRepository.member.value?.id ?: "",
            pushToken = DataRepository.pushToken.value ?: "",
            ipAddress = DataRepository.ipAddress.value ?: ""
        )

    }
}
