/*
 * Builds one shared Retrofit client for the gamification server. Moshi with Kotlin reflection
 * adapters decodes the bodies, and an OkHttp client carrying the telemetry interceptor sends every
 * call made through this Retrofit.
 */
package com.norlelio.thefoodpurveyor.manager_gamification

import com.norlelio.telemetrymanager.TelemetryManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The API client of the gamification server (Bites All Star badges and their signed page token).
 */
object GamificationManager {

    val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(TelemetryManager.createOkHttpInterceptor())
        .build()

    /**
     * The base URL is read from a system property once, when the object first initialises, so
     * setting the property later has no effect.
     */
    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("bites.gamification.url", "https://gamification.example/"))
        .client(httpClient)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    val packageName: String = javaClass.name
}
