/*
 * Sends member and customer-service emails through one notification endpoint of the SRM backend,
 * each public method choosing a template and filling placeholder fields. Every send method builds
 * an all-null Parameter, sets only the fields its template uses, and enqueues an asynchronous POST
 * through the Retrofit service created from SRMManager.retrofit. The enqueued callback reports the
 * result through the caller's outcome lambda: Success only when the HTTP call succeeded and the
 * body says it succeeded, otherwise an error parsed from the exception or the response.
 */
package com.norlelio.thefoodpurveyor.manager_srm.api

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

object SRMSendEmailAPI {

	/**
	 * Resolves to the object's class simple name and is passed to SRMManager.parseSRMError so
	 * errors can be tagged with this API.
	 */
	private val apiName = this.javaClass.simpleName

	/**
	 * Built once when the object is first used, so every send method shares the same service
	 * instance.
	 */
	private val manager = SRMManager.retrofit.create(Interface::class.java)

	/**
	 * Fields are mutable and nullable so each send method can start from all nulls and assign only
	 * the placeholders its template needs; unset fields stay null in the request.
	 */
	@Serializable
	data class Parameter(
		var email: String?,
		var cardNo: String?,
		var emailTemplateName: String?,
		var cpH1: String?,
		var cpH2: String?,
		var cpH3: String?,
		var cpH4: String?,
		var cpH5: String?,
		var cpH6: String?,
		var retrieveMemberId: Boolean?)


	fun sendVerificationEmail(
		memberEmail: String,
		encryptedString: String,
		memberName: String,
		outcome: (Outcome) -> Unit,
	) {
		// Set parameter values
		val parameter = Parameter(null, null, null, null, null, null, null, null, null, null)

		// Reads one frame from the current thread's stack trace and keeps its method name, which
		// is passed to parseSRMError when the call does not succeed.
		val methodName = Thread.currentThread().stackTrace[2].methodName

		parameter.email = memberEmail
		parameter.emailTemplateName = "MEMBER VERIFICATION EMAIL"
		parameter.cpH1 = encryptedString
		parameter.cpH2 = "true"
		parameter.cpH3 = memberName
		// The feedback methods below leave this flag null and set it only here and in the
		// reset-password email.
		parameter.retrieveMemberId = true


		manager
			.api(parameter)
			.enqueue(object : Callback<Result> {
				// Reached when no HTTP response was obtained; the throwable is logged and
				// converted with parseError instead of parseSRMError.
				override fun onFailure(call: Call<Result>, t: Throwable) {
					logError(t, "onFailure")
					outcome(parseError(t))
				}

				override fun onResponse(call: Call<Result>, response: Response<Result>) {
					if (response.isSuccessful) {
						val result = response.body()
						// A 2xx response with a missing body falls into the false branch, so it is
						// reported as an SRM error rather than as success.
						when (result != null && result.succeeded) {
							true -> outcome(Outcome.Success())
							false -> outcome(SRMManager.parseSRMError(
								response, apiName, parameter, methodName))
						}
					} else {
						// Non-2xx responses are parsed from the raw response together with the
						// request parameter and caller name.
						outcome(SRMManager.parseSRMError(response, apiName, parameter, methodName))
					}
				}
			})
	}

	fun sendForgetPasswordEmail(
		memberEmail: String,
		encryptedString: String,
		memberName: String,
		outcome: (Outcome) -> Unit,
	) {
		// Set parameter values
		val parameter = Parameter(null, null, null, null, null, null, null, null, null, null)

		val methodName = Thread.currentThread().stackTrace[2].methodName

		parameter.email = memberEmail
		parameter.emailTemplateName = "Bites by The Food Purveyor - Reset Password"
		parameter.cpH1 = encryptedString
		parameter.cpH2 = "true"
		parameter.cpH3 = memberName
		parameter.retrieveMemberId = true


		manager
			.api(parameter)
			.enqueue(object : Callback<Result> {
				override fun onFailure(call: Call<Result>, t: Throwable) {
					logError(t, "onFailure")
					outcome(parseError(t))
				}

				override fun onResponse(call: Call<Result>, response: Response<Result>) {
					if (response.isSuccessful) {
						val result = response.body()
						when (result != null && result.succeeded) {
							true -> outcome(Outcome.Success())
							false -> outcome(SRMManager.parseSRMError(
								response, apiName, parameter, methodName))
						}
					} else {
						outcome(SRMManager.parseSRMError(response, apiName, parameter, methodName))
					}
				}
			})
	}

	fun sendFeedbackToCSO(
		cardNo: String,
		name: String,
		memberID: String,
		memberEmail: String,
		memberMobileNo: String,
		emailBody: String,
		emailSubject: String,
		outcome: (Outcome) -> Unit,
	) {
		// Set parameter values
		val parameter = Parameter(null, null, null, null, null, null, null, null, null, null)

		val methodName = Thread.currentThread().stackTrace[2].methodName

		// Unlike the other methods, the recipient is a fixed address, and the member's email
		// travels in placeholder cpH3 instead.
		parameter.email = "contact@shop.example"
		parameter.cardNo = cardNo
		parameter.emailTemplateName = "Feedback Notification"
		parameter.cpH1 = name
		parameter.cpH2 = memberID
		parameter.cpH3 = memberEmail
		parameter.cpH4 = memberMobileNo
		parameter.cpH5 = emailBody
		parameter.cpH6 = emailSubject

		manager
			.api(parameter)
			.enqueue(object : Callback<Result> {
				override fun onFailure(call: Call<Result>, t: Throwable) {
					logError(t, "onFailure")
					outcome(parseError(t))
				}

				override fun onResponse(call: Call<Result>, response: Response<Result>) {
					if (response.isSuccessful) {
						val result = response.body()
						when (result != null && result.succeeded) {
							true -> outcome(Outcome.Success())
							false -> outcome(SRMManager.parseSRMError(
								response, apiName, parameter, methodName))
						}
					} else {
						outcome(SRMManager.parseSRMError(response, apiName, parameter, methodName))
					}
				}
			})
	}

	fun sendFeedbackToMember(
		cardNo: String,
		name: String,
		memberEmail: String,
		outcome: (Outcome) -> Unit,
	) {
		// Set parameter values
		val parameter = Parameter(null, null, null, null, null, null, null, null, null, null)

		val methodName = Thread.currentThread().stackTrace[2].methodName

		parameter.email = memberEmail
		parameter.cardNo = cardNo
		// Only the recipient, card number and name placeholder are set, so cpH2 through cpH6 and
		// retrieveMemberId stay null.
		parameter.emailTemplateName = "Thank you for your Feedback!"
		parameter.cpH1 = name

		manager
			.api(parameter)
			.enqueue(object : Callback<Result> {
				override fun onFailure(call: Call<Result>, t: Throwable) {
					logError(t, "onFailure")
					outcome(parseError(t))
				}

				override fun onResponse(call: Call<Result>, response: Response<Result>) {
					if (response.isSuccessful) {
						val result = response.body()
						when (result != null && result.succeeded) {
							true -> outcome(Outcome.Success())
							false -> outcome(SRMManager.parseSRMError(
								response, apiName, parameter, methodName))
						}
					} else {
						outcome(SRMManager.parseSRMError(response, apiName, parameter, methodName))
					}
				}
			})
	}

	interface Interface {

		/**
		 * All four send methods post to this single path; they differ only in the Parameter body,
		 * chiefly emailTemplateName.
		 */
		@POST("api/Notification/SendCRMEmail")
		fun api(@Body params: Parameter): Call<Result>

	}

	/**
	 * The errors list is never read in this object; failed responses are interpreted by
	 * parseSRMError instead.
	 */
	data class Result(
		val succeeded: Boolean,
		val errors: List<String>,
	)
}
