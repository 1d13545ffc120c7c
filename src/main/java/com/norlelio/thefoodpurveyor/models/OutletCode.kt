/*
 * Maps Moshi-parsed outlet records, renaming the capitalised JSON keys, and builds one address
 * string from four address parts.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class OutletCode (

    @Json(name = "Outlet_Code")
    var code: String,

    @Json(name = "Outlet_Name")
    var name: String,

    @Json(name = "Outlet_Description")
    var description: String?,

    @Json(name = "Operating_Hours")
    var operatingHours: String,

    @Json(name = "MobileImageURL")
    var mobileImage: String,

    @Json(name = "Address2")
    var address2: String,

    @Json(name = "Address3")
    var address3: String,

    @Json(name = "Address4")
    var address4: String,

    @Json(name = "Address5")
    var address5: String,

    @Json(name = "Latitude")
    var latitude: Float?,

    @Json(name = "Longitude")
    var longitude: Float?

) {
    /**
     * Set once at construction by joining address2 to address5 with spaces, so later changes to
     * them are not reflected. Empty parts leave extra spaces: "A", "", "B", "C" gives "A  B C".
     */
    val address = "$address2 $address3 $address4 $address5"
}
