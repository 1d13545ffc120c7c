/*
 * Wraps one image link read from the JSON key image_link, defaulting to null.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class BitesShopImage(
    @Json(name = "image_link")
    var imageLink: String? = null
)
