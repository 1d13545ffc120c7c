/*
 * Handles the reply to the rewards request, either storing the rewards in CMSManager's shared data
 * or turning the error into an Outcome.Failure. A transport failure is logged and converted by
 * parseError. A successful HTTP reply overwrites CMSManager.apiData.rewards and calls saveData
 * before signalling success. An HTTP error body is parsed as JSON, and its "errors" field is sent
 * to recordNonFatalException, SnapshotManager (with the current auth and push tokens) and the
 * local log. In every path the caller's outcome is invoked once.
 */
package com.norlelio.thefoodpurveyor.manager_cms.api

import com.norlelio.snapshot.SnapshotManager
import com.norlelio.thefoodpurveyor.manager_cms.CMSManager
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.tools.logError
import com.norlelio.thefoodpurveyor.tools.parseError
import com.norlelio.thefoodpurveyor.tools.recordNonFatalException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CMSGetAllRewardsAPIRequestCallback(
    private val outcome: (Outcome) -> Unit,
    private val functionName: String
) : Callback<CMSGetAllRewardsAPI.Result> {

    override fun onFailure(call: Call<CMSGetAllRewardsAPI.Result>, t: Throwable) {
        t.logError(functionName = "onFailure")
        outcome(parseError(t))
    }

    override fun onResponse(
        call: Call<CMSGetAllRewardsAPI.Result>, response: Response<CMSGetAllRewardsAPI.Result>
    ) {
        if (response.isSuccessful) {
            // If the body or any field on the way is null, the rewards are set to null and any
            // previously stored list is discarded.
            CMSManager.apiData.rewards = response.body()?.data?.reward
            // Runs after the assignment, so it acts on the new list before the caller is told the
            // fetch succeeded.
            CMSManager.saveData()
            outcome(Outcome.Success())
        } else {
            val apiName = CMSGetAllRewardsAPI.apiName
            val params = CMSGetAllRewardsAPI.params
            val code = response.code()
            val errorBody = response.errorBody()?.string()
            val body = response.body().toString()
            val method = response.raw().request.method
            val url = response.raw().request.url.toString()

            val error = try {
                // A missing error body becomes "", which fails to decode and is handled by the
                // catch branch below.
                val element =
                    if (response.isSuccessful) Json.encodeToJsonElement(value = response.body())
                    else Json.decodeFromString<JsonElement>(string = errorBody ?: "")
                // jsonObject throws when the body is valid JSON but not an object, which also
                // lands in the catch branch. A missing "errors" key gives null and the "Unknown
                // Error" text.
                val errors = element.jsonObject["errors"]
                recordNonFatalException(code,
                    params,
                    body,
                    element.toString(),
                    errors?.toString() ?: "Unknown Error - No Error Message",
                    CMSManager.packageName,
                    apiName)
                SnapshotManager.logError(apiName,
                    "$method $url",
                    params.toString(),
                    code.toString(),
                    errors?.toString() ?: "Unknown Error - No Error Message",
                    DataRepository.token.value ?: "",
                    DataRepository.pushToken.value ?: "")
                Throwable(errors.toString()).logError(functionName = "parseProdigiousError")
                // When "errors" is absent, errors.toString() produces the text "null" as the
                // message.
                Outcome.Failure("Error", errors.toString(), code)
            } catch (e: Throwable) {
                e.logError(functionName = "parseProdigiousError")
                recordNonFatalException(code,
                    params,
                    body,
                    errorBody.toString(),
                    "Unknown Error - Failed to parse error message",
                    CMSManager.packageName,
                    apiName)
                SnapshotManager.logError(apiName,
                    "$method $url",
                    params.toString(),
                    code.toString(),
                    errorBody ?: "Unknown error - Failed to parse error message",
                    DataRepository.token.value ?: "",
                    DataRepository.pushToken.value ?: "")
                // The message comes from the parse exception rather than from the server, and
                // localizedMessage may be null.
                Outcome.Failure("Unknown Error", e.localizedMessage, code)
            }
            outcome(error)
        }
    }
}
