package com.norlelio.thefoodpurveyor.manager_cms

import com.squareup.moshi.Json
import kotlinx.serialization.Serializable

@Serializable
data class EventContentType(
    @Json(name="contentItemId") val id: String,
    @Json(name="contentName") val title:String?,
    @Json(name="contentType") val type:String?,
    val sortPriority:String?
) : Comparable<EventContentType>
{
    // compare with another EventContentType object
    override fun compareTo(other: EventContentType): Int {
        // sort by priority number, ascending
        // unprioritized items get notionally a very high priority number, so they all fall to the bottom
        val thisNum = sortPriority?.toIntOrNull() ?: Int.MAX_VALUE
        // Non-numeric priorities also become Int.MAX_VALUE, so they tie with unprioritized items.
        val thatNum = other.sortPriority?.toIntOrNull() ?: Int.MAX_VALUE
        if (thisNum != thatNum) return thisNum.compareTo(thatNum)
        // items with the same priority number are sorted alphabetically by title, case-insensitive
        val thisTitle = title ?: ""
        val thatTitle = other.title ?: ""
        // Null titles compare as empty and so sort first, and titles differing only in case
        // compare equal.
        return (thisTitle.lowercase()).compareTo(thatTitle.lowercase())
    }
}
