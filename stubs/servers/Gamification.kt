// Stand-in for the gamification server that GamificationManager calls
// (GET api/services/app/AchievementBadges/GetToken?member=&timestamp=): the token is an
// HMAC-SHA256 of member and timestamp under a key only this stand-in holds.
package com.norlelio.stubs

import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class Gamification {
    private val key = SecretKeySpec(ByteArray(32).also(SecureRandom()::nextBytes), "HmacSHA256")

    /** The signature of a member's badge page at a timestamp. */
    fun sign(member: String, timestamp: String): String =
        Mac.getInstance("HmacSHA256").apply { init(key) }.doFinal("$member|$timestamp".toByteArray())
            .joinToString("") { "%02x".format(it) }

    fun answer(call: Call): Answer {
        if (call.method != "GET" || call.path != "api/services/app/AchievementBadges/GetToken") return Answer(404)
        val member = call.query["member"]
        val timestamp = call.query["timestamp"]
        if (member.isNullOrBlank() || timestamp.isNullOrBlank())
            return Answer(400, obj("success" to false, "errors" to listOf("member and timestamp are required")))
        return Answer(200, obj("result" to obj("token" to sign(member, timestamp)), "success" to true))
    }
}
