/*
 * Three non-null strings that Moshi binds from the JSON keys CNO, CCN and CVC.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class CVC(
    @Json(name = "CNO") var cno: String,
    @Json(name = "CCN") var ccn:String,
    @Json(name = "CVC") var cvc:String
)
