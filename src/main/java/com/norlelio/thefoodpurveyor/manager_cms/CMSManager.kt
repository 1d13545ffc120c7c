/*
 * A singleton that builds the Moshi and Retrofit setup for the CMS, holds the last
 * CMSDataCollection in memory, stores it as JSON in the app cache directory, and publishes it into
 * DataRepository as id-keyed maps. saveData writes apiData to disk and then calls loadData.
 * loadData parses the file, replaces apiData if that works, and always ends by calling updateRepo.
 * safeCallAPI sends a call only once a token is known, and asks for one first when it is not.
 * parseCMSError turns a response into a Failure and reports it to crash logging and
 * SnapshotManager.
 */
package com.norlelio.thefoodpurveyor.manager_cms

import android.widget.Toast
import com.norlelio.snapshot.SnapshotManager
import com.norlelio.telemetrymanager.TelemetryManager
import com.norlelio.thefoodpurveyor.App
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetAccessTokenAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.models.Outcome.Failure
import com.norlelio.thefoodpurveyor.models.Outcome.Success
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.services.SharedPreferences
import com.norlelio.thefoodpurveyor.tools.logError
import com.norlelio.thefoodpurveyor.tools.recordNonFatalException
import com.norlelio.thefoodpurveyor.tools.showSimpleToast
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.File
import java.util.Date
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object CMSManager {
    /**
     * loadData reads only this name, so renaming it makes an existing cache file be ignored.
     */
    private const val CACHE_DATA_NAME = "cms_v001.json"

    /**
     * nullSafe makes a JSON null decode to a null Date instead of failing in the RFC 3339 adapter.
     */
    val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .add(
            Date::class.java,
            Rfc3339DateJsonAdapter().nullSafe()
        )
        .build()

    val retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("bites.cms.url", "https://cms.example/mallsmobile/"))
        .client(getHttpClient())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()


    /**
     * Application interceptors run in the order they are added, so the telemetry interceptor sees
     * each request after AuthInterceptor has handled it.
     */
    private fun getHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor())
            .addInterceptor(TelemetryManager.createOkHttpInterceptor())
            .build()
    }

    // for caching
    private val jsonAdapter: JsonAdapter<CMSDataCollection> =
        moshi.adapter(CMSDataCollection::class.java)

    /**
     * Starts empty and is replaced only when a cache file exists and parses.
     */
    var apiData = CMSDataCollection()

    /**
     * Read once when the object is initialised; later changes to DataRepository.cmsToken do not
     * reach this field unless it is assigned again.
     */
    var token = DataRepository.cmsToken.value
    /**
     * Reloading after writing sends the data through a JSON round trip, so the repository receives
     * the parsed copy.
     */
    fun saveData() {
        val jsonWriter = jsonAdapter.toJson(apiData)
        val dataFile = File(App.context.cacheDir, CACHE_DATA_NAME)
        dataFile.writeText(jsonWriter)

        loadData()
    }

    fun loadData() {
        val dataFile = File(App.context.cacheDir, CACHE_DATA_NAME)
        runCatching {
            if (dataFile.exists()) {
                // If fromJson returns null, the !! throws. runCatching catches it, the toast is
                // shown and the previous apiData is kept.
                apiData = jsonAdapter.fromJson(dataFile.readText())!!
            }
        }.onFailure {
            showSimpleToast("Cache parsing failed, please try again.", Toast.LENGTH_LONG)
        }
        // This runs even after a parse failure, publishing whatever apiData currently holds.
        updateRepo(apiData)
    }

    fun loadLoginData() {
        DataRepository.cmsToken.value = SharedPreferences.cmsToken
    }

    fun <T> safeCallAPI(
        call: Call<T>,
        callBack: Callback<T>,
        outcome: (Outcome) -> Unit
    ) {
        // outcome is called only when fetching the token fails; results of the call itself go to
        // callBack.
        if (token != null) {
            call.enqueue(callBack)
        } else {
            CMSGetAccessTokenAPI.request { result ->
                when (result) {
                    is Success -> call.enqueue(callBack)
                    is Failure -> {
                        outcome(result)
                    }
                }

            }
        }
    }


    private fun updateRepo(apiData: CMSDataCollection) {
        // associateBy builds an insertion-ordered map, so its iteration follows the sorted order,
        // and with a duplicate id the last element wins. A null list gives a null map.
        val _events = apiData.events?.sorted()?.associateBy { it.id }
        val _eventbanners = apiData.eventBanners?.sorted()?.associateBy { it.id }
        val _eventcontenttypes =
            apiData.eventContentTypes?.sortedBy { it.sortPriority?.toFloat() }?.associateBy { it.id }

        val _rewards = apiData.rewards?.sorted()?.associateBy { it.id }
        val _rewardbanners = apiData.rewardBanners?.sorted()?.associateBy { it.id }
        // reward content types without an id are left out
        val _rewardcontenttypes =
            apiData.rewardContentTypes?.sortedBy { it.sortPriority?.toFloat() }
                ?.mapNotNull { type -> type.id?.let { it to type } }?.toMap()

        // Outlets are not sorted and keep the order of the list.
        val _outlets = apiData.outlets?.associateBy { it.id }
        val _outletcontenttypes =
            apiData.outletContentTypes?.sortedBy { it.sortPriority?.toFloat() }?.associateBy { it.id }

        DataRepository.events.value = _events
        DataRepository.eventBanners.value = _eventbanners
        DataRepository.eventContentTypes.value = _eventcontenttypes

        DataRepository.rewards.value = _rewards
        DataRepository.rewardBanners.value = _rewardbanners
        DataRepository.rewardContentTypes.value = _rewardcontenttypes

        DataRepository.outlets.value = _outlets
        DataRepository.outletContentTypes.value = _outletcontenttypes
    }

    /**
     * Public because the public inline function below refers to it, and a public inline function
     * cannot use private members.
     */
    val packageName = javaClass.name
    /**
     * Being inline with reified T lets the serializer for T be resolved at each call site.
     */
    inline fun <reified T> Response<T>.parseCMSError(
        apiName: String,
        params: Any?,
        funcName: String = "",
    ): Failure {
        val httpStatusCode = code()
        // An error body can be read only once, so it is kept here and reused in both branches.
        val httpStatus = errorBody()?.string()
        val responseJson = body().toString()
        val method = raw().request.method
        val url = raw().request.url.toString()
        return try {
            val bodyJson =
                if (isSuccessful) Json.encodeToJsonElement(Json.serializersModule.serializer<T?>(), body())
                else Json.decodeFromString<JsonElement>(httpStatus ?: "")
            val errorMsg = bodyJson.jsonObject["errors"]
            recordNonFatalException(
                httpStatusCode,
                params,
                responseJson,
                bodyJson.toString(),
                errorMsg?.toString() ?: "Unknown Error - No Error Message",
                packageName,
                apiName
            )
            SnapshotManager.logError(
                apiName,
                "$method $url",
                params.toString(),
                httpStatusCode.toString(),
                errorMsg?.toString()
                    ?: "Unknown Error - No Error Message",
                DataRepository.token.value ?: "",
                DataRepository.pushToken.value ?: ""
            )
            logError(Throwable(errorMsg.toString()), "parseProdigiousError")
            Failure("Error", errorMsg.toString(), httpStatusCode)
        } catch (e: Throwable) {
            logError(e, "parseProdigiousError")
            recordNonFatalException(
                httpStatusCode,
                params,
                responseJson,
                httpStatus.toString(),
                "Unknown Error - Failed to parse error message",
                packageName,
                apiName
            )
            SnapshotManager.logError(
                apiName,
                "$method $url",
                params.toString(),
                httpStatusCode.toString(),
                httpStatus
                    ?: "Unknown error - Failed to parse error message",
                DataRepository.token.value ?: "",
                DataRepository.pushToken.value ?: ""
            )
            // Here the message comes from the exception, not from the response.
            Failure("Unknown Error", e.localizedMessage, httpStatusCode)
        }
    }
}
