/*
 * Declares the Retrofit GET call that AdhocDataManager uses to fetch the shop image.
 */
package com.norlelio.thefoodpurveyor.manager_adhoc

import com.norlelio.thefoodpurveyor.models.BitesShopImage
import retrofit2.Call
import retrofit2.http.GET

interface AdhocDataManagerService {
    @GET("bites-shop-image")
    fun getBitesShopImage() : Call<BitesShopImage>
}
