package com.norlelio.thefoodpurveyor.manager_srm

import android.os.Build
import com.norlelio.thefoodpurveyor.services.DataRepository
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class AuthInterceptor : Interceptor {

    var retryCount = 0

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val userAgent = "TFP-Bites/3.0.114;300114-prod(com.foodpurveyor.bites) okhttp/5.0.0-alpha.2 (Android ${Build.VERSION.RELEASE}; ${Build.SUPPORTED_ABIS[0]}; ${Build.MANUFACTURER} ${Build.MODEL} ${Build.DISPLAY})"

        /*
        A 401 Unauthorized client error status response code indicates that the
        request has not been applied because it lacks valid authentication
        credentials for the target resource.
         */

        val request: Request = chain.request().newBuilder()
            .header("Authorization", "Bearer ${DataRepository.token.value}")
            .header("User-Agent", userAgent)
            .build()

        val response = chain.proceed(request)

        // On 401, flag the expired session for the UI and cancel the call, yet still hand the
        // response back to the caller.
        if (response.code == 401) {
            // postValue rather than setValue, since OkHttp runs interceptors off the main thread.
            DataRepository.isSessionExpiredDialogShown.postValue(true)
            chain.call().cancel()
        }

        return response
    }

}
