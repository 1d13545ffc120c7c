/*
 * Maps one system code entry from JSON via Moshi: its code, name, optional description, and parent
 * code and ID.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class SystemCode(
    @Json(name="SystemCode") var systemCode: String,
    @Json(name="Name") var name: String,
    @Json(name="Description") var description: String?,
    @Json(name="ParentCode") var parentCode: String,
    @Json(name="ParentID") var parentID: String
)
