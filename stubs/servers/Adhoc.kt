// Stand-in for the shop-banner service that AdhocDataManager calls (GET bites-shop-image): it
// answers the banner link it holds, first the one in content.json.
package com.norlelio.stubs

import kotlinx.serialization.json.JsonObject

class Adhoc(data: JsonObject) {
    @Volatile
    var imageLink: String? = data.str("shopImage")

    fun answer(call: Call): Answer =
        if (call.method == "GET" && call.path == "bites-shop-image") Answer(200, obj("image_link" to imageLink))
        else Answer(404, obj("detail" to "Not Found"))
}
