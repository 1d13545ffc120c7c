package com.norlelio.thefoodpurveyor.manager_srm

import com.squareup.moshi.Json
import java.util.Calendar
import java.util.Date
import org.jsoup.Jsoup

data class Inbox(
    @Json(name = "blastID")
    val id: String,

    @Json(name = "blastHeaderID")
    val blastHeaderID: String,

    @Json(name = "inAppSubject")
    val title: String,

    @Json(name = "inAppMessage")
    val message: String,

    @Json(name = "inAppDescription")
    val description: String,

    @Json(name = "inAppImageLink")
    val image: String?,

    @Json(name = "sentOn")
    val timestamp: Date,

    val readStatus: Boolean

) {
    /**
     * Ignores readStatus, so the two can disagree.
     */
    val isRead: Boolean
        get() = SRMManager.getIsRead(id)

    private val timestampWithTimeZone: Date

    init {
        // Shift the sent time forward by eight hours
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = timestamp
        calendar.add(Calendar.HOUR, 8)
        timestampWithTimeZone = calendar.time
    }

    fun getTimestampWithTimeZone(): Date {
        return timestampWithTimeZone
    }

    fun getDeeplink(): String? {
        val regex = "bites://[a-zA-Z0-9/-]+".toRegex()
        val matchResult = regex.find(description)
        return matchResult?.value
    }

    fun getCleanedDescription(): String {

        val regex = "bites://[a-zA-Z0-9/-]+".toRegex()
        val matchResult = regex.find(description)

        matchResult?.let {
            val deeplink = it.value
            // Removes every occurrence of the matched text.
            return description.replace(deeplink, "")
        }

        return description
    }

    fun getParsedHtmlText(): String {
        val doc = Jsoup.parse(message)
        val pTag = doc.select("p").first()
        // Empty when the message has no p element.
        return pTag?.text() ?: ""
    }



}
