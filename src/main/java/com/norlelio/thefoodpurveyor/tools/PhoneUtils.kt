package com.norlelio.thefoodpurveyor.tools

import android.content.Context
import android.telephony.TelephonyManager
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat
import com.google.i18n.phonenumbers.Phonenumber
import com.norlelio.thefoodpurveyor.App

private val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()

/** The country of the mobile network, e.g. "MY"; Malaysia where none is known. */
val networkCountryIso: String
    get() = (App.context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
        ?.networkCountryIso?.uppercase()?.takeIf { it.isNotBlank() } ?: "MY"

/** The dialling prefix of that country, e.g. "+60", which phone inputs start with. */
val callingCode: String
    get() = "+" + phoneUtil.getCountryCodeForRegion(networkCountryIso)

fun phoneNumber(text: String?, region: String): Phonenumber.PhoneNumber? = try {
    text?.let { phoneUtil.parse(it, region) }
} catch (e: Exception) {
    null
}

@JvmName("toPhoneNumber")
fun String?.phoneNumber(defaultRegion: String): Phonenumber.PhoneNumber? = phoneNumber(this, defaultRegion)

fun formatNumberE164(number: Phonenumber.PhoneNumber): String = phoneUtil.format(number, PhoneNumberFormat.E164)

@JvmName("toE164")
fun Phonenumber.PhoneNumber.formatNumberE164(): String = formatNumberE164(this)

/** e.g. tel:+60-12-345-6789 */
fun formatNumberRFC3966(number: Phonenumber.PhoneNumber): String = phoneUtil.format(number, PhoneNumberFormat.RFC3966)

@JvmName("toRFC3966")
fun Phonenumber.PhoneNumber.formatNumberRFC3966(): String = formatNumberRFC3966(this)

/** The number in E.164 (+60123456789) read in the given country, or null when it can't be read. */
fun formatE164(number: String, countryCode: String): String? = phoneNumber(number, countryCode)?.formatNumberE164()

fun isNumberValid(number: String, region: String = networkCountryIso): Boolean =
    phoneNumber(number, region)?.let { phoneUtil.isValidNumber(it) } ?: false

@JvmName("isValidNumber")
fun String.isNumberValid(region: String): Boolean = isNumberValid(this, region)

/** The country of a number written with its calling code (+65..., or 65... as the server keeps it). */
fun detectCountryIso(number: String): String? {
    val digits = number.trim()
    val international = if (digits.startsWith("+")) digits else "+$digits"
    return phoneNumber(international, "ZZ")?.let { phoneUtil.getRegionCodeForNumber(it) }
}

/** A stored number in the E.164 form the phone inputs produce, so the two can be compared. */
fun formatWithPrefixRules(number: String?): String? {
    if (number.isNullOrBlank()) return number
    val iso = detectCountryIso(number)
    return if (iso != null) formatE164(if (number.startsWith("+")) number else "+$number", iso)
    else formatE164(number, networkCountryIso) ?: number
}
