/*
 * Models a CMS event that Moshi maps from JSON field names and kotlinx.serialization can also
 * handle, with dates passed through DateSerializer. Getters turn the raw fields into display
 * values: HTML-wrapped body text, day-month date strings and an absolute image URL. Events sort by
 * priority, then start date, then title.
 */
package com.norlelio.thefoodpurveyor.manager_cms

import com.norlelio.thefoodpurveyor.tools.DateSerializer
import com.norlelio.thefoodpurveyor.tools.toString
import com.squareup.moshi.Json
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class Event(
    @Json(name = "contentItemId") val id: String,
    @Json(name = "displayText") val title: String,
    @Json(name = "eventContentType") val contentType: EventContentItems?,
    @Json(name = "eventStartDate") val startDate: @Serializable(with=DateSerializer::class) Date?,
    @Json(name = "eventEndDate") val endDate: @Serializable(with=DateSerializer::class) Date?,
    val sortPriority: String?,
    @Json(name = "mobileImage") val images: EventUrls,
    @Json(name = "pageContent") val text: String,
    @Json(name = "termsAndConditions") val terms: String
    ) : Comparable<Event> {

    /**
     * Computed once when the event is constructed, so it reflects the text the event was created
     * with.
     */
    val htmlPageContent: String = "<html><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><body style=\"font-size:14px; font-weight: 300, font-family: Roboto; margin: 0; padding: 0; line-height: 20px\">${text}</body></html>"

    val formattedStartDate: String
        get() {
            return if (startDate == null) {
                "-"
            } else {
                // Both a missing date and a null result from the formatting extension show as "-".
                startDate.toString("d MMM") ?: "-"
            }
        }

    val formattedEndDate: String
        get() {
            return if (endDate == null) {
                "-"
            } else {
                endDate.toString("d MMM") ?: "-"
            }
        }

    val imageURL: String?
        get() {
            // Every URL is prefixed with the content host, but only the first is returned; an
            // empty list gives null.
            return images.urls
                .map { "https://content.example$it" }
                .firstOrNull()
        }

    val contentTypeId: List<EventContentType>?
        get() {
            return contentType?.contentItems
        }

    // Orders by numeric sort priority, then by start date (undated last), then by title.
    override fun compareTo(other: Event): Int {
        // Missing or non-numeric priorities become Int.MAX_VALUE, so "2" sorts before "10" and
        // "abc" ties with null at the end.
        val thisPriority = sortPriority?.toIntOrNull() ?: Int.MAX_VALUE
        val otherPriority = other.sortPriority?.toIntOrNull() ?: Int.MAX_VALUE

        if (thisPriority != otherPriority) {
            return thisPriority.compareTo(otherPriority)
        }

        // Equal start dates fall back to title ignoring case; an event with no start date sorts
        // after every dated one.
        return if (startDate == other.startDate) {
            title.lowercase().compareTo(other.title.lowercase())
        } else {
            nullsLast<Date>().compare(startDate, other.startDate)
        }
    }
}
