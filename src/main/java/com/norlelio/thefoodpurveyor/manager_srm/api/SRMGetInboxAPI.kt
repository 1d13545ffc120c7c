/*
 * Fetches the in-app inbox messages for this device from the SRM service, using the device's
 * Android ID as the key, and reports the result through one callback. request() enqueues the
 * Retrofit call and returns at once. When the response arrives and the service reports success,
 * the inbox in SRMManager.apiData is replaced and persisted with saveData. Service-level and HTTP
 * failures become an Outcome through SRMManager.parseSRMError, and transport failures through
 * parseError.
 */
package com.norlelio.thefoodpurveyor.manager_srm.api

import android.provider.Settings
import com.norlelio.thefoodpurveyor.App
import com.norlelio.thefoodpurveyor.manager_srm.Inbox
import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.logError
import com.norlelio.thefoodpurveyor.tools.parseError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

object SRMGetInboxAPI {

    private val apiName = this::class.java.simpleName
    /**
     * Retrofit proxy created once, on first use of the object, from the shared SRMManager client.
     */
    private val manager = SRMManager.retrofit.create(Interface::class.java)

    interface Interface {
        @GET("api/Notification/RetrieveInAppMessage/{deviceUID}") fun api(@Path("deviceUID") deviceUID: String): Call<Result>
    }

    fun request(outcome: (Outcome) -> Unit) {

        // The Android ID is the path segment that identifies this device to the service.
        val deviceUID = Settings.Secure.getString(App.context.contentResolver, Settings.Secure.ANDROID_ID)

        // A method name taken from the current stack trace is passed to error parsing along with
        // the API name.
        val method = Thread.currentThread().stackTrace[2].methodName

        val callback = object : Callback<Result> {
            override fun onFailure(call: Call<Result>, t: Throwable) {
                logError(t, "onFailure")
                outcome(t.parseError())
            }
            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                if (response.isSuccessful) {
                    if (response.body()?.succeeded == true) {
                        // A successful body with no data clears the inbox to an empty list rather
                        // than keeping older messages.
                        SRMManager.apiData.inbox = response.body()?.data?.inAppInfoLists ?: listOf()
                        SRMManager.saveData()
                        outcome(Outcome.Success())
                    }
                    else
                        outcome(SRMManager.parseSRMError(response, apiName, null, method))
                }
                else
                    outcome(SRMManager.parseSRMError(response, apiName, deviceUID, method))
            }
        }

        manager.api(deviceUID!!).enqueue(callback)
    }

    data class Result(
        val `data`: InboxData?,
        val succeeded: Boolean,
        val errors: List<String>
    )

    data class InboxData(
        val inAppInfoLists: List<Inbox>
    )
}
