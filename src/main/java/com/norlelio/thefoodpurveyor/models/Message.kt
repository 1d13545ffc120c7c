/*
 * Models an in-app message read from JSON through Moshi field names, and adds display forms: a
 * full HTML page wrapping the body, a formatted send time, and a Spanned version of the body.
 */
package com.norlelio.thefoodpurveyor.models

import android.text.Spanned
import androidx.core.text.HtmlCompat
import com.norlelio.thefoodpurveyor.tools.toString
import com.squareup.moshi.Json
import java.util.Date

data class Message(
    @Json(name = "BlastID")
    var id: String,
    @Json(name = "InAppSubject")
    var subject: String,
    @Json(name = "InAppMessage")
    var message: String,
    @Json(name = "InAppImageLink")
    var image: String,
    @Json(name = "InAppDescription")
    var description: String,
    @Json(name = "SentOn")
    var sentOn: Date?,
) {
    // Every message is reported as read
    val isRead get() = true

    /**
     * Built once at construction, so later changes to message do not show up here.
     */
    val htmlMessage =
        "<html><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><body style=\"font-size:14px; font-family: Roboto; margin: 0; padding: 0; line-height: 20px\">$message</body></html>"

    /**
     * Also fixed at construction; a null sentOn shows as a dash.
     */
    val formattedDateTime = sentOn?.let {
        it.toString("hh:mma, d MMM yyyy")
    } ?: "-"

    val messageHtml: Spanned get() {
        return HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH)
    }
}
