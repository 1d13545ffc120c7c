package com.norlelio.thefoodpurveyor.manager_cms

import android.os.Build
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetAccessTokenAPI
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

//--------------------------------------------------------------------------------------------------
//  CMS Auth Interceptor:   Will handle invalid token
//--------------------------------------------------------------------------------------------------
internal class AuthInterceptor : Interceptor {

    /**
     * The retries under way, on any thread; each is counted off when it returns, so at most three
     * run at once.
     */
    val retryCount = AtomicInteger(0)

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val userAgent = "TFP-Bites/3.0.114;300114-prod(com.foodpurveyor.bites)" +
                " okhttp/5.0.0-alpha.2 (Android ${Build.VERSION.RELEASE}; " +
                "${Build.SUPPORTED_ABIS[0]}; ${Build.MANUFACTURER} ${Build.MODEL} ${Build.DISPLAY})"

        //Intercept Token
        val builder = chain.request().newBuilder()
        builder.header("Authorization", CMSManager.token.toString())
        builder.header("User-Agent", userAgent)

        val rsp: Response = chain.proceed(builder.build())

        //Token is no long valid.
        if (rsp.code == 400 && retryCount.get() < 3) {
            retryCount.incrementAndGet()
            rsp.close()

            // Waits for the new token, so that the retry carries it.
            val refreshed = CountDownLatch(1)
            CMSGetAccessTokenAPI.request { refreshed.countDown() }
            refreshed.await(10, TimeUnit.SECONDS)
            // Runs a fresh copy of the whole call, so a new request goes out instead of replaying
            // this response.
            try {
                return chain.call().clone().execute() //--> retry
            } finally {
                retryCount.decrementAndGet()
            }
        }

        return rsp
    }
}
