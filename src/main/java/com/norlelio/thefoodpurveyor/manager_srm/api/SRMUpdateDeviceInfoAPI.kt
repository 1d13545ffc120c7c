/*
 * Reports this device's details (app version string, Android ID, push token, model, notification
 * status) to the SRM endpoint "api/Member/UpdateDeviceInfo" through a Retrofit service built from
 * SRMManager's client. request fills the shared params object, enqueues the POST, and delivers
 * exactly one Outcome to the caller's callback. A rejected or unsuccessful response goes to
 * SRMManager.parseSRMError along with the sent params, and a transport failure goes to parseError.
 */
package com.norlelio.thefoodpurveyor.manager_srm.api

import android.os.Build
import android.provider.Settings
import com.norlelio.thefoodpurveyor.App
import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.logError
import com.norlelio.thefoodpurveyor.tools.parseError
import kotlinx.serialization.Serializable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

object SRMUpdateDeviceInfoAPI {
    /**
     * Passed to parseSRMError so errors name this API.
     */
    private val apiName = this::class.java.simpleName
    private val manager: Interface = SRMManager.retrofit.create(Interface::class.java)

    @Serializable
    @Suppress("SpellCheckingInspection")
    data class Parameter(
        var appVersion: String?,
        var deviceUID: String?,
        var deviceToken: String?,
        var deviceModel: String?,
        var deviceName: String?,
        var appStatus: String?
    )

    data class Result(
        val succeeded: Boolean,
        val errors: List<String>
    )

    interface Interface {
        @POST("api/Member/UpdateDeviceInfo")
        fun api(@Body params: Parameter): Call<Result>
    }

    /**
     * A single instance reused by every call; request overwrites all six fields each time, and the
     * error path reports this same object.
     */
    val params = Parameter(null, null, null, null, null, null)

    fun request(pushToken: String?, outcome: (Outcome) -> Unit) {
        // Name of the calling method, reported with SRM errors
        val methodName = Thread.currentThread().stackTrace[2].methodName

        // A missing member or a null flag counts as false, which reports "INACTIVE".
        val isNotifyPush = SRMManager.apiData.member?.isNotifyPush == true

        params.apply {
            appVersion = "Version 3.0.114 Build #300114"
            // ANDROID_ID from the app's content resolver.
            deviceUID = Settings.Secure.getString(App.context.contentResolver, Settings.Secure.ANDROID_ID)
            deviceToken = pushToken
            deviceModel = "Android"
            deviceName = Build.MODEL
            appStatus = if (isNotifyPush) "ACTIVE" else "INACTIVE"
        }

        manager.api(params).enqueue(
            object : Callback<Result> {
                override fun onResponse(call: Call<Result>, response: Response<Result>) {
                    // An HTTP success still fails when the body is null or succeeded is false.
                    if (response.isSuccessful) {
                        val result = response.body()
                        if (result?.succeeded == true) {
                            outcome.invoke(Outcome.Success())
                        } else {
                            outcome.invoke(SRMManager.parseSRMError(response, apiName, params, methodName))
                        }
                    } else {
                        outcome.invoke(SRMManager.parseSRMError(response, apiName, params, methodName))
                    }
                }

                // Network or conversion errors arrive here rather than in onResponse.
                override fun onFailure(call: Call<Result>, t: Throwable) {
                    logError(t, "onFailure")
                    outcome.invoke(parseError(t))
                }
            }
        )
    }
}
