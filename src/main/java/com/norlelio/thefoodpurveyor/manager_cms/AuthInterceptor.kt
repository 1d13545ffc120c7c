package com.norlelio.thefoodpurveyor.manager_cms

import android.os.Build
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetAccessTokenAPI
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

//--------------------------------------------------------------------------------------------------
//  CMS Auth Interceptor:   Will handle invalid token
//--------------------------------------------------------------------------------------------------
internal class AuthInterceptor : Interceptor {

    /**
     * Counted per interceptor instance and never reset here, so at most three retries happen over
     * its whole lifetime, not per request.
     */
    var retryCount: Int =0

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val userAgent = "TFP-Bites/3.0.114;300114-prod(com.foodpurveyor.bites)" +
                " okhttp/5.0.0-alpha.2 (Android ${Build.VERSION.RELEASE}; " +
                "${Build.SUPPORTED_ABIS[0]}; ${Build.MANUFACTURER} ${Build.MODEL} ${Build.DISPLAY})"

        //Intercept Token
        val builder = chain.request().newBuilder()
        builder.header("Authorization", CMSManager.token_.toString())
        builder.header("User-Agent", userAgent)

        val rsp: Response = chain.proceed(builder.build())

        //Token is no long valid.
        if (rsp.code == 400 && retryCount < 3) {
            retryCount +=  1

            CMSGetAccessTokenAPI.request {}
            // Runs a fresh copy of the whole call, so a new request goes out instead of replaying
            // this response.
            return chain.call().clone().execute() //--> retry
        }

        return rsp
    }
}
