package com.norlelio.common72

/**
 * Hides every character, e.g. a password in an error report.
 */
fun String.maskAll(): String = "*".repeat(length)

/**
 * Keeps the first character and hides the rest, e.g. the local part of an email address.
 */
fun String.maskLast(): String = if (length <= 1) maskAll() else take(1) + "*".repeat(length - 1)
