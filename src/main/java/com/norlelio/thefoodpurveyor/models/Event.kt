/*
 * Holds one event's content, image and dates, and derives display values from them: the page
 * content wrapped in an HTML document, absolute image URLs, the first of those, and day-month date
 * labels.
 */
package com.norlelio.thefoodpurveyor.models

import com.norlelio.thefoodpurveyor.tools.toString
import java.util.Date

/**
 * Only constructor properties count in equals, hashCode and copy. htmlDescription is built once at
 * construction, so a later change to pageContent does not update it.
 */
data class Event (
    var contentItemId: String,
    var eventTitle: String,
    var displayText: String,
    var pageContent: String,
    var termsAndConditions: String,
    var mobileImage: Images?,

    var eventStartDate: Date?,

    var eventEndDate: Date?,

    var displayStartDate: Date?,

    var displayEndDate: Date?,
    var sortPriority: Float?
) {
    // Page content wrapped in a mobile-friendly HTML document
    val htmlDescription =
        "<html>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" +
                "<body style=\"font-size:14px; font-family: Roboto; margin: 0; padding: 0; line-height: 20px\">" +
                pageContent +
                "</body>" +
                "</html>"

    // Image paths are relative; prefix them with the content host
    val images
        get() =
            this.mobileImage?.urls?.map { "https://content-host.example" + it }


    /**
     * Null when mobileImage or its URLs are null, or the list is empty; recomputed on every
     * access.
     */
    val image
        get() =
            this.images?.firstOrNull()

    /**
     * Yields "-" when eventStartDate is null.
     */
    fun getFormattedStartDate(): String {
        return eventStartDate?.toString("d MMM") ?: "-"
    }

    /**
     * Yields "-" when eventEndDate is null.
     */
    fun getFormattedEndDate(): String {
        return eventEndDate?.toString("d MMM") ?: "-"
    }
}
