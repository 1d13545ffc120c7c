/*
 * Sends a fixed GraphQL query for published outlet types to the CMS and, on success, stores the
 * returned list in CMSManager.apiData and persists it with saveData. request builds a Retrofit
 * callback and hands it to CMSManager.safeCallAPI with the call. An HTTP error response has its
 * body parsed as JSON and its "errors" field reported through recordNonFatalException and
 * SnapshotManager before a Failure outcome goes to the caller. A transport failure is turned into
 * an outcome by parseError.
 */
package com.norlelio.thefoodpurveyor.manager_cms.api

import com.norlelio.snapshot.SnapshotManager
import com.norlelio.thefoodpurveyor.manager_cms.CMSManager
import com.norlelio.thefoodpurveyor.manager_cms.OutletContentType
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

/**
 * Fetches the published outlet content types from the CMS and stores them in [CMSManager.apiData].
 */
object CMSGetOutletContentTypesAPI {
	private val apiName = this::class.java.simpleName

	private val manager = CMSManager.retrofit.create(Interface::class.java)
	/**
	 * Requests up to 1000 PUBLISHED items; the same object is sent as the request body and
	 * included in every error report.
	 */
	val params = Parameter("{ outletType( first: 1000, status: PUBLISHED) { contentItemId displayText typeName sortPriority } }")


	fun request(
		outcome: (Outcome) -> Unit
	) {
		val cmsApiCallback = object : Callback<Result> {
			override fun onFailure(
				call: Call<Result>,
				t: Throwable
			) {
				logError(t, "onFailure")
				outcome(parseError(t))
			}

			override fun onResponse(
				call: Call<Result>,
				response: Response<Result>
			) {
				if (response.isSuccessful) {
					val result = response.body()
					// A null body sets outletContentTypes to null, replacing any earlier list, yet
					// saveData still runs and Success is still reported.
					CMSManager.apiData.outletContentTypes = result?.data?.outletType
					CMSManager.saveData()
					outcome(Outcome.Success())
				} else {
					// Parse the error response as JSON and report it
					val code = response.code()
					// The OkHttp error body can be read only once, so its text is kept here for
					// both the parse attempt and the catch branch.
					val errorBody = response.errorBody()?.string()
					val responseBody = response.body().toString()
					val method = response.raw().request.method
					val url = response.raw().request.url.toString()

					val outcomeFailure = try {
						val json: JsonElement = if (response.isSuccessful) {
							Json.encodeToJsonElement(response.body())
						} else {
							// A missing error body becomes an empty string, which fails to decode
							// and leads to the catch branch; a body that is not a JSON object
							// fails at jsonObject below and ends up there too.
							Json.decodeFromString<JsonElement>(errorBody ?: "")
						}
						// If the key is absent this is null, and the Failure message below becomes
						// the text "null".
						val errors = json.jsonObject["errors"]

						recordNonFatalException(
							code,
							params,
							responseBody,
							json.toString(),
							errors?.toString() ?: "Unknown Error - No Error Message",
							CMSManager.packageName,
							apiName
						)
						SnapshotManager.logError(
							apiName,
							"$method $url",
							params.toString(),
							code.toString(),
							errors?.toString() ?: "Unknown Error - No Error Message",
							DataRepository.token.value ?: "",
							DataRepository.pushToken.value ?: ""
						)
						logError(Throwable(errors.toString()), "parseProdigiousError")
						Outcome.Failure("Error", errors.toString(), code)
					} catch (e: Throwable) {
						logError(e, "parseProdigiousError")
						recordNonFatalException(
							code,
							params,
							responseBody,
							errorBody.toString(),
							"Unknown Error - Failed to parse error message",
							CMSManager.packageName,
							apiName
						)
						SnapshotManager.logError(
							apiName,
							"$method $url",
							params.toString(),
							code.toString(),
							errorBody ?: "Unknown error - Failed to parse error message",
							DataRepository.token.value ?: "",
							DataRepository.pushToken.value ?: ""
						)
						Outcome.Failure("Unknown Error", e.localizedMessage, code)
					}


					outcome(
						outcomeFailure
					)

				}
			}

			//end of response handler
		}

		// The trailing lambda forwards any error Outcome that safeCallAPI produces straight to the
		// caller.
		CMSManager.safeCallAPI(
			call = manager.api(params = params),
			callBack = cmsApiCallback
		) { error ->
			//Error handling. Outcome to UI
			outcome(error)
		}

	}


	interface Interface {

		@POST("api/graphql")
		fun api(@Body params: Parameter): Call<Result>


	}

	@Serializable
	data class Parameter(
		val query: String

	)

	/**
	 * Mirrors the GraphQL response shape, for example {"data": {"outletType": [...]}}.
	 */
	data class Result(
		val data: OutletType
	)

	data class OutletType(
		val outletType: List<OutletContentType>
	)


}
