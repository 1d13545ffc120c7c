package com.norlelio.thefoodpurveyor.tools

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

private const val ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

fun Date.toString(format: String): String = SimpleDateFormat(format, Locale.getDefault()).format(this)

/** Now in GMT, as the CMS filters compare it. */
fun getGMTDateTime(): String = formatIsoDate(Date())

/** Whole days from one date to the other. */
fun getDays(from: Date, to: Date): Long = TimeUnit.MILLISECONDS.toDays(to.time - from.time)

fun toDate(localDate: LocalDate): Date = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant())

/** An ISO 8601 date and time, with or without an offset (without one it is local time). */
private fun parseIsoDate(text: String): Date = try {
    Date.from(OffsetDateTime.parse(text).toInstant())
} catch (e: Exception) {
    try {
        Date.from(Instant.parse(text))
    } catch (e: Exception) {
        Date.from(LocalDateTime.parse(text).atZone(ZoneId.systemDefault()).toInstant())
    }
}

private fun formatIsoDate(date: Date): String =
    SimpleDateFormat(ISO_FORMAT, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

/** Dates of the loyalty server; SRMManager wraps it in nullSafe(), which handles nulls. */
class CustomDateAdapter : JsonAdapter<Date>() {
    override fun fromJson(reader: JsonReader): Date = parseIsoDate(reader.nextString())

    override fun toJson(writer: JsonWriter, value: Date?) {
        writer.value(formatIsoDate(value!!))
    }
}

/** Dates of the CMS. */
object DateSerializer : KSerializer<Date> {
    override val descriptor = PrimitiveSerialDescriptor("Date", PrimitiveKind.STRING)
    override fun deserialize(decoder: Decoder): Date = parseIsoDate(decoder.decodeString())
    override fun serialize(encoder: Encoder, value: Date) = encoder.encodeString(formatIsoDate(value))
}
