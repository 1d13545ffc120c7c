/*
 * Fetches published event content types from the CMS GraphQL endpoint with a fixed query and
 * stores them in CMSManager's shared apiData, then persists them. request hands the Retrofit call
 * to CMSManager.safeCallAPI. On a successful response it writes the list, saves, and reports
 * Outcome.Success. On an HTTP error it parses the error body as JSON, records the "errors" entry
 * through recordNonFatalException and SnapshotManager, and reports Outcome.Failure. Transport
 * failures are turned into an Outcome by parseError.
 */
package com.norlelio.thefoodpurveyor.manager_cms.api

import com.norlelio.snapshot.SnapshotManager
import com.norlelio.thefoodpurveyor.manager_cms.CMSManager
import com.norlelio.thefoodpurveyor.manager_cms.EventContentType
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.tools.logError
import com.norlelio.thefoodpurveyor.tools.parseError
import com.norlelio.thefoodpurveyor.tools.recordNonFatalException

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

object CMSGetEventContentTypesAPI {

  /**
   * Tag that identifies this API in every error record below.
   */
  private val apiName = this::class.java.simpleName

  /**
   * The Retrofit proxy is created once, when the object is first used, from CMSManager's shared
   * Retrofit instance.
   */
  private val manager = CMSManager.retrofit.create(CMSGetEventContentTypesAPI.Interface::class.java)

  /**
   * The query asks for at most 1000 published items with four fields each; items beyond that count
   * are not fetched.
   */
  val params = Parameter(
    query = """{ eventContentType( first: 1000, status: PUBLISHED) { contentItemId displayText contentName sortPriority } }"""
  )

  /**
   * Serializable so that it can be sent as the POST body, which carries a single "query" field.
   */
  @Serializable
  data class Parameter(
    val query: String
  )

  interface Interface {
    @POST("api/graphql")
    fun api(@Body params: CMSGetEventContentTypesAPI.Parameter
    ): Call<CMSGetEventContentTypesAPI.Result>
  }

  /**
   * Mirrors the GraphQL response envelope, for example {"data":{"eventContentType":[...]}}.
   */
  data class Result(
    val data: EventContentTypes,
  )

  data class EventContentTypes(
    val eventContentType: List<EventContentType>
  )

  /**
   * The caller receives the result only through outcome.
   */
  fun request(outcome: (Outcome) -> Unit) {

    CMSManager.safeCallAPI(manager.api(params),
        object : Callback<CMSGetEventContentTypesAPI.Result> {

        override fun onFailure(request: Call<CMSGetEventContentTypesAPI.Result>, t: Throwable) {
          logError(t, "onFailure")
          outcome(parseError(t))
        }

        override fun onResponse(request: Call<CMSGetEventContentTypesAPI.Result>, response: Response<CMSGetEventContentTypesAPI.Result>) {

          if (response.isSuccessful) {
            val result = response.body()
            // A missing body or data stores null, which replaces the previous list; Success is
            // still reported.
            CMSManager.apiData.eventContentTypes = result?.data?.eventContentType
            // Saving comes after the assignment so that the persisted copy includes the new list.
            CMSManager.saveData()
            outcome(Outcome.Success())
          }

          else {
            val code = response.code()
            val errorBody = response.errorBody()
            val errorString = errorBody?.string()
            // Retrofit returns a null body for unsuccessful responses, so this is normally the
            // text "null".
            val body = response.body().toString()
            val requestedMethod = response.raw().request.method
            val requestedURL = response.raw().request.url

            val failure = try {

              // The error body has already been read above, so reuse that text
              val responseBodyJson = if (response.isSuccessful) {
                Json.encodeToJsonElement(response.body())
              } else {
                // Empty or non-JSON error text throws here, and so does a JSON value that is not
                // an object at the jsonObject call below; both cases fall to the catch block.
                Json.decodeFromString<JsonElement>(errorString ?: "")
              }

              val errors = responseBodyJson.jsonObject["errors"]
              val errorMessage = errors?.toString() ?: "Unknown Error - No Error Message"

              // Record the error as a non-fatal exception
              recordNonFatalException(
                code,
                params,
                body,
                responseBodyJson.toString(),
                errorMessage,
                CMSManager.packageName,
                apiName)

              SnapshotManager.logError(
                apiName,
                "$requestedMethod $requestedURL",
                params.toString(),
                code.toString(),
                errorMessage,
                DataRepository.token.value ?: "",
                DataRepository.pushToken.value ?: ""
              )

              logError(Throwable(errors.toString()), "parseProdigiousError")

              // The Failure carries the raw JSON text of "errors" together with the HTTP status
              // code.
              Outcome.Failure(
                "Error",
                errors.toString(),
                code
              )

            }

            catch (error: Throwable) {
              // Also catches any exception that the recording calls inside the try block throw.
              logError(error, "parseProdigiousError")

              recordNonFatalException(
                code,
                params,
                body,
                errorString.toString(),
                "Unknown Error - Failed to parse error message",
                CMSManager.packageName,
                apiName)

              SnapshotManager.logError(
                apiName,
                "$requestedMethod $requestedURL",
                params.toString(),
                code.toString(),
                errorString ?: "Unknown error - Failed to parse error message",
                DataRepository.token.value ?: "",
                DataRepository.pushToken.value ?: ""
              )

              Outcome.Failure(
                "Unknown Error",
                error.localizedMessage,
                code)
            }

            // Each error response yields exactly one failure outcome, whether or not parsing
            // succeeded.
            outcome(failure)

          }

        }

      },
        outcome = { outcome(it) }
    )
  }
}
