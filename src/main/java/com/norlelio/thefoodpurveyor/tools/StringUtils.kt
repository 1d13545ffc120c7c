/*
 * Provides string and byte-array helpers: email format checks, uppercase hex encoding, an
 * encrypted time-stamped token and flattening a JSON object into a string map. encrypt formats the
 * current minute, joins it with the receiver as mid/ts query text, encrypts the UTF-8 bytes with
 * DES in CBC mode and hex-encodes the result through toHexString.
 */
package com.norlelio.thefoodpurveyor.tools

import android.text.TextUtils
import android.util.Patterns
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

fun CharSequence.isEmailValid(): Boolean {
    return !TextUtils.isEmpty(this) && Patterns.EMAIL_ADDRESS.matcher(this).matches()
}

/**
 * Each byte becomes two uppercase hex digits, so four bytes give eight characters.
 */
fun ByteArray.toHexString() = joinToString("") { "%02X".format(it) }

fun String.encrypt(): String {
    val currentTime = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).format(Date())
    val plaintextBytes = "mid=$this&ts=$currentTime".toByteArray(Charsets.UTF_8)
    // Only the first eight bytes are kept because a DES key is eight bytes long.
    val keyBytes= "YOUR_KEY".toByteArray(Charsets.UTF_8).sliceArray(0 until 8)
    val secretKey: SecretKey = SecretKeySpec(keyBytes, "DES")

    val desCipher = "DES/CBC/PKCS7Padding"
    val iv = IvParameterSpec(byteArrayOf(0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18))

    val cipher = Cipher.getInstance(desCipher)
    cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv)
    val encryptedBytes = cipher.doFinal(plaintextBytes)
    return encryptedBytes.toHexString()
}

fun String.toQueryMap(): Map<String, String> {
    val json = Json.parseToJsonElement(this).jsonObject
    // Every value must be a JSON primitive; a nested object or array makes jsonPrimitive throw.
    return json.map {
        it.key to it.value.jsonPrimitive.content
    }.toMap()
}

fun isEmailValid(email: String): Boolean = email.isEmailValid()
