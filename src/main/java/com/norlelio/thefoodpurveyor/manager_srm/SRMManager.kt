/*
 * Holds the app's API data and the tools to call the API: an OkHttp client, two Moshi setups and a
 * Retrofit instance, plus one in-memory SRMData snapshot kept as JSON in the app cache directory.
 * saveData writes apiData to that file and then calls loadData, which reads it back. Every
 * loadData call ends in updateRepo, which joins vouchers to the rewards already in DataRepository
 * and publishes keyed maps there. logout clears the user-specific cache, shared preferences and
 * repository state, then starts a fresh telemetry session. parseSRMError turns a Retrofit response
 * into an Outcome.Failure, logging each case to non-fatal reporting and SnapshotManager.
 */
package com.norlelio.thefoodpurveyor.manager_srm

import android.widget.Toast
import com.google.gson.Gson
import com.norlelio.snapshot.SnapshotManager
import com.norlelio.telemetrymanager.TelemetryManager
import com.norlelio.thefoodpurveyor.App
import com.norlelio.thefoodpurveyor.manager_cms.Reward
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.services.SharedPreferences
import com.norlelio.thefoodpurveyor.tools.CustomDateAdapter
import com.norlelio.thefoodpurveyor.tools.logError
import com.norlelio.thefoodpurveyor.tools.logOnFailure
import com.norlelio.thefoodpurveyor.tools.recordNonFatalException
import com.norlelio.thefoodpurveyor.tools.showSimpleToast
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.io.File
import java.util.Date

object SRMManager {

    /**
     * OkHttp runs application interceptors in the order they are added, so the telemetry
     * interceptor sees each request after any change AuthInterceptor makes to it.
     */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(AuthInterceptor())
        .addInterceptor(TelemetryManager.createOkHttpInterceptor())
        .build()


    var accessToken = "-"


    /**
     * Used for API bodies through Retrofit. Moshi consults added adapters in registration order,
     * so CustomDateAdapter is the one that handles Date here.
     */
    private val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .add(Date::class.java, CustomDateAdapter().nullSafe())
        .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
        .build()

    /**
     * Used only for the cache file, so dates are written and read back with the same RFC 3339
     * adapter whatever format the API sends.
     */
    private val moshiData: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
        .build()


    /**
     * The base URL can be overridden by a JVM system property; otherwise the built-in default is
     * used.
     */
    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("bites.srm.url", "https://loyalty-api.example/"))
        .client(httpClient)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    /**
     * Renaming this file means any existing cache is no longer read, and apiData starts from
     * SRMData() defaults.
     */
    private const val CACHE_DATA_NAME = "SRM_V001.json"
    private val jsonAdapter = moshiData.adapter(SRMData::class.java)
    /**
     * Shared in-memory state. loadData replaces it after a successful parse, and resetUserCache
     * mutates it in place.
     */
    var apiData = SRMData()

    /**
     * The fully qualified class name of this object, passed to recordNonFatalException as the
     * reporting tag.
     */
    val packageName: String = javaClass.name

    /**
     * Overwrites the cache file, then re-reads it so DataRepository shows exactly what was
     * persisted. An IO failure from writeText is not caught here and reaches the caller.
     */
    fun saveData() {
        val json = jsonAdapter.toJson(apiData)

        val dataFile = File(App.context.cacheDir, CACHE_DATA_NAME)
        dataFile.writeText(json)

        loadData()
    }

    /**
     * If the file is missing, or parsing fails, apiData keeps its previous value, yet updateRepo
     * still runs on it.
     */
    fun loadData() {

        val dataFile = File(App.context.cacheDir, CACHE_DATA_NAME)
        try {
            if (dataFile.exists())
                // fromJson returning null makes the !! throw, and the catch below handles that the
                // same way as malformed JSON.
                apiData = jsonAdapter.fromJson(dataFile.readText())!!
        } catch (ex: Throwable) {
            showSimpleToast("Cache parsing failed, please try again.", Toast.LENGTH_LONG)
        }

        updateRepo(apiData)
    }

    /**
     * Copies the stored login state from SharedPreferences into DataRepository's live values, with
     * no network call.
     */
    fun loadLoginData() {
        DataRepository.token.value = SharedPreferences.token

        DataRepository.pushToken.value = SharedPreferences.pushToken

        DataRepository.memberId.value = SharedPreferences.memberId

        DataRepository.isLoggedIn.value = SharedPreferences.isLoggedIn
    }

    /**
     * Telemetry and snapshot logout run even when nobody is logged in. The rest runs only when
     * isLoggedIn is exactly true, so a null flag counts as logged out.
     */
    fun logout() {
        TelemetryManager.logLogout()

        SnapshotManager.logout()

        if (SharedPreferences.isLoggedIn != true) return

        //clear all cached data
        resetUserCache()

        SharedPreferences.clear()

        DataRepository.resetUserData()

        //Start new session
        TelemetryManager.startNewSession(
            null,
            null,
            null,
            DataRepository.pushToken.value, //Keep the push token
            DataRepository.ipAddress.value,
        )
    }

    /**
     * Only the member, card, voucher and transaction fields are cleared. Lookup lists such as
     * races and genders, the inbox and accountSetting stay in the cache.
     */
    private fun resetUserCache() {
        apiData.apply {
            member = null
            card = null
            expiredVouchers = listOf()
            walletVouchers = listOf()
            usedVouchers = listOf()
            transactionHistories = listOf()
        }

        // saveData already reloads the file; the following loadData reads the same file again and
        // repeats updateRepo.
        saveData()
        loadData()
    }

    /**
     * Returns false when no message ids are stored.
     */
    fun getIsRead(id: String) = SharedPreferences.messageIds?.contains(id) ?: false

    /**
     * Each voucher list is joined to DataRepository.rewards by voucherTypeCode, and any voucher
     * without a matching reward is dropped. For example, three wallet vouchers with matching
     * rewards for only two codes publish two entries, and a null rewards map publishes none.
     * Rewards therefore need to be loaded before this runs. When several rewards share a code,
     * find uses the first one.
     */
    private fun updateRepo(apiData: SRMData) {

        var currentLiveData: Map<String, Reward>? = DataRepository.rewards.value

        // Wallet vouchers become ACTIVE, have no used date, and sort by validTo.
        val walletVouchers: List<Voucher> = apiData.walletVouchers.mapNotNull { voucher ->
            val matchingReward = currentLiveData?.values?.find { it.voucherTypeCode == voucher.voucherTypeCode }

            // Use `let` to check and assign only when the reward is not null
            matchingReward?.let { reward ->
                Voucher(
                    voucherStatus = VoucherStatus.ACTIVE,
                    voucherNo = voucher.voucherNo,
                    voucherTypeCode = voucher.voucherTypeCode,
                    voucherTypeName = reward.title,
                    voucherTypeDescription = reward.text,
                    tnc = reward.terms,
                    imageLink = reward.imageURL,
                    type = voucher.type,
                    typeValue = voucher.typeValue,
                    validFrom = voucher.validFrom,
                    validTo = voucher.validTo,
                    voucherUsedOn = null,
                    remarks = voucher.remarks,
                    ref6 = voucher.ref6,
                    sortDate = voucher.validTo
                )
            }
        }


        // Redeemed vouchers carry voucherUsedOn and sort by it.
        val usedVouchers: List<Voucher> = apiData.usedVouchers.mapNotNull { voucher ->
            val matchingReward = currentLiveData?.values?.find { it.voucherTypeCode == voucher.voucherTypeCode }

            // Use `let` to check and assign only when the reward is not null
            matchingReward?.let { reward ->
                Voucher(
                    voucherStatus = VoucherStatus.REDEEMED,
                    voucherNo = voucher.voucherNo,
                    voucherTypeCode = voucher.voucherTypeCode,
                    voucherTypeName = reward.title,
                    voucherTypeDescription = reward.text,
                    tnc = reward.terms,
                    imageLink = reward.imageURL,
                    type = voucher.type,
                    typeValue = voucher.typeValue,
                    validFrom = voucher.validFrom,
                    validTo = voucher.validTo,
                    voucherUsedOn = voucher.voucherUsedOn,
                    remarks = voucher.remarks,
                    ref6 = voucher.ref6,
                    sortDate = voucher.voucherUsedOn
                )
            }
        }

        // Expired vouchers have no used date and sort by validTo.
        val expiredVouchers: List<Voucher> = apiData.expiredVouchers.mapNotNull { voucher ->
            val matchingReward = currentLiveData?.values?.find { it.voucherTypeCode == voucher.voucherTypeCode }

            // Use `let` to check and assign only when the reward is not null
            matchingReward?.let { reward ->
                Voucher(
                    voucherStatus = VoucherStatus.EXPIRED,
                    voucherNo = voucher.voucherNo,
                    voucherTypeCode = voucher.voucherTypeCode,
                    voucherTypeName = reward.title,
                    voucherTypeDescription = reward.text,
                    tnc = reward.terms,
                    imageLink = reward.imageURL,
                    type = voucher.type,
                    typeValue = voucher.typeValue,
                    validFrom = voucher.validFrom,
                    validTo = voucher.validTo,
                    voucherUsedOn = null,
                    remarks = voucher.remarks,
                    ref6 =  voucher.ref6,
                    sortDate = voucher.validTo
                )
            }
        }

        // The used and expired lists are merged here and ordered later by usedOrExpiredDate.
        val usedAndExpiredVouchers = usedVouchers + expiredVouchers


        // Keeps top-level transactions (parent id 0) and any "ADDITIONAL REWARDS" row. For
        // example, a row with parent 12 and another type is dropped, while a row with parent 12
        // typed "ADDITIONAL REWARDS" is kept.
        val extractedTransactionHistories = apiData.transactionHistories.filter { transaction ->
            transaction.parentTransactAutoID == 0 || transaction.transactType == "ADDITIONAL REWARDS"
        }



        // Inside this apply, the local walletVouchers shadows the repository property, which is
        // why the wallet assignment must use this.walletVouchers.
        DataRepository.apply {
            accountSetting.value = apiData.accountSetting
            member.value = apiData.member
            card.value = apiData.card


            // basic
            races.value = apiData.races?.associateBy { it.systemCode }
            // associateBy returns null when the list is null. When two entries share a systemCode,
            // the later one wins.
            maritalStatuses.value = apiData.maritalStatuses?.associateBy { it.systemCode }
            genders.value = apiData.genders?.associateBy { it.systemCode }
            malaysiaStates.value = apiData.malaysiaStates?.associateBy { it.systemCode }


            // vouchers
            this.walletVouchers.value = walletVouchers.sortedBy { it.validTo }.associateBy { it.voucherNo }


            // associateBy builds an insertion-ordered map, so iteration follows the descending
            // date sort. When a voucherNo repeats, the later value replaces the earlier one but
            // keeps the earlier key position.
            usedExpiredVouchers.value = usedAndExpiredVouchers.sortedByDescending { it.usedOrExpiredDate }.associateBy { it.voucherNo }

            // transaction histories
            transactionHistories.value = extractedTransactionHistories.associateBy { it.id }

            // inbox
            inbox.value = apiData.inbox.sortedByDescending { it.timestamp }.associateBy { it.id }
        }
    }

    /*
        Turns a failed or error-carrying API response into an Outcome.Failure,
        recording it as a non-fatal exception and in the snapshot error log.
        A 403 status is reported as a connection error.
    */
    @JvmName("parseSRMErrorOf")
    fun <T> parseSRMError(response: Response<T>, apiName: String, params: Any?, funcName: String = "") =
        response.parseSRMError(apiName, params, funcName)

    /**
     * A successful response is checked for an errors array in its body; otherwise the error body
     * is parsed. Any exception during that parsing falls through to the catch. Every returned path
     * records a non-fatal exception and a snapshot error first.
     */
    fun <T> Response<T>.parseSRMError(apiName: String, params: Any?, funcName: String = ""): Outcome.Failure {

        val code = this.code()
        // An OkHttp body can be read only once, so it is read here and the string is reused in
        // every branch.
        val errorJson = this.errorBody()?.string()  //error body message, in JSON format

        // Yields the text "null" when there is no body.
        val bodyText = this.body().toString()


        // Method and URL come from the request on the raw OkHttp response, not the Retrofit call
        // arguments.
        val method = this.raw().request.method   //GET, POST, etc
        val fullURL = this.raw().request.url.toString()


        logOnFailure(Throwable("handleAPIErrorJ: $errorJson"))   //debug for api errors

        logOnFailure(Throwable("handleAPIErrorB: $bodyText"))   //debug for api errors


        try {

            //a successful response can still carry the API error message and errors list in its body
            if (this.isSuccessful) {

                // The typed body is re-serialized with Gson to reach its JSON fields. A null body
                // or a missing "errors" array throws, which leads to the catch.
                var json = JSONObject(Gson().toJson(this.body()))

                // Defaults apply when the fields are absent: "Error" for message and 0 for status.
                val message   = json.optString("message", "Error")
                val errors = json.getJSONArray("errors")
                val status = json.optInt("status", 0)

                // Only the first entry of the errors array is used.
                if (errors.length()>0) {

                    val errorString = errors.getString(0)

                    recordNonFatalException(code, params, bodyText, json.toString(), errorString, packageName, apiName)
                    //snapshot
                    SnapshotManager.logError(
                        funcName,
                        "$method $fullURL",
                        "$params",
                        code.toString(),
                        json.toString(),
                        DataRepository.token.value ?: "",
                        DataRepository.pushToken.value ?: "",
                    )

                    // Exact, case-sensitive matches on the server text. Anything unmatched returns
                    // the server message and error text as they are.
                    when (errorString) {

                        "NOT ENOUGH POINTS TO REDEEM" -> return Outcome.Failure("Insufficient points", "Sorry, you do not have enough points for this reward redemption.", code)
                        "MEMBER NOT FOUND" -> return Outcome.Failure("Member Not Found", "Incorrect email address. Kindly check spelling or try another email address. Thank you.")
                        "Something Went Wrong!" -> {
                            // The same generic server text gets an email-specific message only for
                            // the API named "SRMSendEmailAPI".
                            if (apiName == "SRMSendEmailAPI") {
                                return Outcome.Failure("Error", "Incorrect email address. Kindly check spelling or try another email address. Thank you.", code)
                            } else {
                                return Outcome.Failure("Error", "Something Went Wrong!", code)
                            }
                        }

                        "MAXIMUM VOUCHER ISSUANCE LIMIT EXCEEDED" -> return Outcome.Failure("Voucher Fully Redeemed", "This voucher is fully redeemed. Look out for other Bites promotion.", code)
                        "NO AVAILABLE PROMOTIONCODE" -> return Outcome.Failure("Voucher Fully Redeemed", "This voucher is fully redeemed. Look out for other Bites promotion.", code) //reuse the same message as above

                        "UNIQUE IDENTIFIER FIELD IS WITHIN LOCKOUT PERIOD" -> {
                            // status 34: the account was deleted before
                            when (status) {
                                34 -> return Outcome.Failure("Sign Up Failed", "Account was previously deleted", code)
                                else -> return Outcome.Failure(message, errorString, code)
                            }
                        }


                        else -> return Outcome.Failure(message, errorString, code)
                    }
                }
                else if (code == 403) {

                    recordNonFatalException(code, params, bodyText, errorJson, "Unknown API Error", packageName, apiName)
                    //snapshot
                    SnapshotManager.logError(
                        funcName,
                        "$method $fullURL",
                        "$params",
                        code.toString(),
                        "Unknown API error",
                        DataRepository.token.value ?: "",
                        DataRepository.pushToken.value ?: "",
                    )
                    return  Outcome.Failure("Connection Error", "Turn off VPN or connect to another network", code)

                }
                else {
                    //error case not covered
                    recordNonFatalException(code, params, bodyText, errorJson, "Unknown API Error", packageName, apiName)
                    //snapshot
                    SnapshotManager.logError(
                        funcName,
                        "$method $fullURL",
                        "$params",
                        code.toString(),
                        "Unknown API Error",
                        DataRepository.token.value ?: "",
                        DataRepository.pushToken.value ?: "",
                    )
                    // An empty errors array produces, for example, "[200] Error" when the body has
                    // no message field.
                    return  Outcome.Failure("Error", "[$code] $message", code)
                }

            }
            else {
                //401, 403, 404 ...

                if (code == 403) {

                    recordNonFatalException(code, params, bodyText, errorJson, "Unknown API Error", packageName, apiName)
                    //snapshot
                    SnapshotManager.logError(
                        funcName,
                        "$method $fullURL",
                        "$params",
                        code.toString(),
                        "Unknown API error",
                        DataRepository.token.value ?: "",
                        DataRepository.pushToken.value ?: "",
                    )
                    return Outcome.Failure(
                        "Connection Error",
                        "Turn off VPN or connect to another network",
                        code
                    )
                }
                else {
                    // error body: {"title": "...", "errors": {"<field>": ["<message>", ...]}}
                    val errorObject = errorJson?.let { JSONObject(it) }
                    // With no error body, errorObject is null and the title falls back to "API
                    // Error". A body without a title makes getString throw, which leads to the
                    // catch.
                    val title = errorObject?.getString("title") ?: "API Error"

                    // A missing "errors" object throws, and so does an empty one once next() finds
                    // no key. Both cases land in the catch.
                    val nestedErrorObject = errorObject?.getJSONObject("errors")
                    val firstKey = nestedErrorObject?.keys()?.next()
                    val errorsArray = firstKey?.let { nestedErrorObject.getJSONArray(it) }



                    // For example, a 400 response with
                    // {"title":"Bad","errors":{"email":["Invalid"]}} returns Failure("Invalid",
                    // "(400) Bad", 400).
                    if (errorsArray != null && errorsArray.length() > 0) {
                        val errorString = errorsArray.getString(0)

                        recordNonFatalException(code, params, bodyText, errorJson, errorString, packageName, apiName)
                        //snapshot
                        SnapshotManager.logError(
                            funcName,
                            "$method $fullURL",
                            "$params",
                            code.toString(),
                            title,
                            DataRepository.token.value ?: "",
                            DataRepository.pushToken.value ?: "",
                        )
                        return Outcome.Failure(
                            errorString,
                            "($code) $title",
                            code
                        )
                    }
                    else {
                        // An empty field array keeps the title but uses a generic "Error" heading.
                        recordNonFatalException(code, params, bodyText, errorJson, "Unknown API Error", packageName, apiName)
                        //snapshot
                        SnapshotManager.logError(
                            funcName,
                            "$method $fullURL",
                            "$params",
                            code.toString(),
                            "Unknown API error",
                            DataRepository.token.value ?: "",
                            DataRepository.pushToken.value ?: "",
                        )
                        return Outcome.Failure(
                            "Error",
                            "($code) $title",
                            code
                        )
                    }
                }

            }


        } catch (e: Exception) {

            if (code == 403) {

                recordNonFatalException(code, params, bodyText, errorJson, "Unknown API Error", packageName, apiName)
                //snapshot
                SnapshotManager.logError(
                    funcName,
                    "$method $fullURL",
                    "$params",
                    code.toString(),
                    "Unknown API error",
                    DataRepository.token.value ?: "",
                    DataRepository.pushToken.value ?: "",
                )
                return  Outcome.Failure("Connection Error", "Turn off VPN or connect to another network", code)
            }
            else {
                // Only Exception is caught, so Errors still propagate. This result passes no
                // status code to Outcome.Failure.
                logError(e, "parseSRMError")
                recordNonFatalException(code, params, bodyText, errorJson, "Unknown API Error - Failed to parse error message", packageName, apiName)
                //snapshot
                SnapshotManager.logError(
                    funcName,
                    "$method $fullURL",
                    "$params",
                    code.toString(),
                    "Unknown API Error - Failed to parse error message",
                    DataRepository.token.value ?: "",
                    DataRepository.pushToken.value ?: "",
                )
                return Outcome.Failure("Error", "($code) Failed to parse error message")
            }


        }

    }


}
