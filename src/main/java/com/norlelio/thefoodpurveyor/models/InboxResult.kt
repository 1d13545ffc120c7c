/*
 * Carries an inbox response: device, app name, a message list, and a return status with its text.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class InboxResult (
    @Json(name = "DeviceUID")
    var deviceUID: String?,
    @Json(name = "AppName")
    var appName: String?,
    @Json(name = "InAppInfoLists")
    var notificationMessages: List<Message>?,
    var ReturnStatus: Int,
    var ReturnMessage: String
)
