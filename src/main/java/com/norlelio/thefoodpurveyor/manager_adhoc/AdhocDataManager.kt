/*
 * Fetches a shop image record from a REST endpoint, caches it as JSON in the app cache directory
 * and publishes its image link to DataRepository. A successful fetch replaces the in-memory
 * apiData, writes it to disk and reloads it, and that reload is what republishes the URL. Calling
 * loadData alone restores and republishes the cached copy. Failed responses are logged to the
 * snapshot log and turned into Outcome.Failure values for the caller.
 */
package com.norlelio.thefoodpurveyor.manager_adhoc

import com.norlelio.snapshot.SnapshotManager
import com.norlelio.thefoodpurveyor.App
import com.norlelio.thefoodpurveyor.models.BitesShopImage
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.tools.logError
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.io.File
import java.util.Date

object AdhocDataManager {

    private const val ADHOC_DATA_NAME = "datas_adhoc.json"   // Save filename

    /**
     * Besides the Kotlin reflection adapter, Date fields use RFC 3339 text, and nullSafe lets null
     * dates pass through.
     */
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe()) // add this for the date type
        .build()

    /**
     * The base URL comes from the system property bites.adhoc.url when it is set, otherwise from
     * the default given here.
     */
    private val service: AdhocDataManagerService = Retrofit.Builder()
        .baseUrl(System.getProperty("bites.adhoc.url", "https://api.example/"))
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(AdhocDataManagerService::class.java)

    private val jsonAdapter = moshi.adapter(BitesShopImage::class.java)

    /**
     * Shared by fetch, save and load; it starts as a default BitesShopImage, so updateRepo still
     * has a value when no cache file exists.
     */
    private var apiData = BitesShopImage()    //<---------- Main Model

    //--------------------------------------------------------------------------------------------------
    //  saveData:     Save data locally and reload it
    //--------------------------------------------------------------------------------------------------
    internal  fun saveData(){
        val jsonResults = jsonAdapter.toJson(apiData)
        val file = File(App.context.cacheDir, ADHOC_DATA_NAME)
        file.writeText(jsonResults)
        // Reading back the file just written republishes the URL with a fresh timestamp.
        loadData()
    }

    //--------------------------------------------------------------------------------------------------
    //  loadData:   Load saved data
    //--------------------------------------------------------------------------------------------------
    fun loadData(){

        val file = File(App.context.cacheDir, ADHOC_DATA_NAME)
        // A malformed file, or a null parse result that makes the !! throw, is swallowed here;
        // apiData then keeps its previous value, and updateRepo still runs with it.
        runCatching {
            if(file.exists()){
                apiData = jsonAdapter.fromJson( file.readText())!!
            }
        }
        updateRepo(apiData)

    }

    //--------------------------------------------------------------------------------------------------
    //  getBitesShopImage:   Get current bites shop image url, save it and report the outcome
    //--------------------------------------------------------------------------------------------------
    fun getBitesShopImage(callback: (Outcome) -> Unit) {

        // enqueue returns at once, so the outcome reaches the caller only through callback.
        return service.getBitesShopImage().enqueue(object  : Callback<BitesShopImage> {
            override fun onFailure(call: Call<BitesShopImage>, t: Throwable) {
                t.logError("onFailure")
                callback(Outcome.Failure())
            }

            override fun onResponse(call: Call<BitesShopImage>, response: Response<BitesShopImage>) {
                // Non-2xx responses and 2xx responses with no body are both treated as errors; the
                // request URL is passed along as the params that get logged.
                if(!response.isSuccessful || response.body() == null){
                    callback(handleAPIError(response,call.request().url.toString(), "getBitesShopImage", "AdhocDataManager"))
                    return
                }

                //-----------------------------------------------------------------
                //  Success, Update data and save
                //-----------------------------------------------------------------
                apiData = response.body()!!
                // Saving before the callback means the repository already holds the new URL when
                // the caller sees Success.
                saveData()
                callback(Outcome.Success())
            }
        })
    }

    //--------------------------------------------------------------------------------------------------
    //  updateRepo:     Publish the image url with a timestamp query appended
    //--------------------------------------------------------------------------------------------------
    private fun updateRepo(data: BitesShopImage){

        val timeStamp = System.currentTimeMillis()
        // For example, imageLink "img.png" at 1700000000000 ms becomes "img.png?t=1700000000000",
        // so each publish yields a different URL string.
        val url = "${data.imageLink}?t=${timeStamp}"
        DataRepository.bitesShopImageUrl.value = url    //<-- Update repo system
    }

    //--------------------------------------------------------------------------------------------------
    // handleAPIError <T> : Handle API on Error Response.  Log to snapshot, logError. return error in alert
    //--------------------------------------------------------------------------------------------------
    internal fun <T> handleAPIError(rsp :Response<T>, params: Any?, funcName: String, className: String ) : Outcome.Failure{


        // Null when the response has no error body.
        val errMsg=  rsp.errorBody()?.string()   //Error string

        //Log Error
        SnapshotManager.logError(
            funcName,
            "${rsp.raw().request.method} ${rsp.raw().request.url}",
            params.toString(),
            rsp.code().toString(),
            errMsg ?: "Unknown Error - No Error Message",
            DataRepository.token.value ?: "",
            DataRepository.pushToken.value ?: ""
        )

        // Also logs to the local error log, apart from the snapshot entry above.
        Throwable("handleAPIError: $errMsg").logError("onFailure")

        //Return Error for Pop-up
        return parseError(errMsg, rsp.code())
    }

    //--------------------------------------------------------------------------------------------------
    //  parseError:
    //--------------------------------------------------------------------------------------------------
    private fun parseError(json: String?, responseCode: Int) : Outcome.Failure{

        // Expects an object with a string "detail". For example, {"detail":"Not found"} with 404
        // gives message "Not found". A null or non-JSON body, or one missing "detail", makes
        // JSONObject or getString throw, and the fallback gives "Unknown API Error: 404".
        return runCatching{
            val jsonObj = JSONObject(json)

            Outcome.Failure("Error", jsonObj.getString("detail"), responseCode)

        }.getOrElse{
            Outcome.Failure("Error", "Unknown API Error: $responseCode", responseCode)
        }
    }
}
