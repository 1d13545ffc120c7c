/*
 * Outlet record whose JSON keys are mapped through Moshi annotations and which is also marked for
 * kotlinx serialization; its helpers derive a content-type id and a lowercase keyword string.
 */
package com.norlelio.thefoodpurveyor.manager_cms

import com.squareup.moshi.Json
import kotlinx.serialization.Serializable

@Serializable
data class Outlet(
    @Json(name = "contentItemId")
    val id: String,
    @Json(name = "outletName")
    val title: String,
    @Json(name = "outletType")
    val contentType: OutletContentItems,
    @Json(name = "outletCode")
    val code: String,
    val latitude: String?,
    val longitude: String?,
    @Json(name = "outletAddress")
    val address: String?,
    @Json(name = "outletOperatingHours")
    val operatingHours: String?,
    @Json(name = "outletStoreManager")
    val manager: String,
    @Json(name = "outletStoreEmail")
    val email: String,
    @Json(name = "outletContactNumber")
    val phone: String?,
) {
    fun getContentTypeId(): String {
        // Uses only the first nested content item's id, and returns an empty string when that list
        // is empty.
        return this.contentType.contentItems.firstOrNull()?.id ?: ""
    }

    // Space-prefixed lowercase title plus the address with literal "\n" and runs of whitespace collapsed to single spaces.
    fun getKeywords(): String {
        // For example, title "Cafe" with a null address yields " cafe " with a trailing space,
        // because the empty address part still follows a space.
        return " ${title.lowercase()} ${(address ?: "").replace("\\n", " ").replace("\\s+".toRegex(), " ").trim().lowercase()}"
    }
}
