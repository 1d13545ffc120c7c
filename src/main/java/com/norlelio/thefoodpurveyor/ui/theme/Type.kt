/*
 * Text styles for the app. typography keeps Material's default Typography, and extension
 * properties on Typography add named styles. Each getter ignores its receiver and builds a new
 * TextStyle on every read, so any Typography instance gives the same values. The body, subText and
 * tag styles set weight, size and line height. The button styles set letterSpacing in place of
 * line height.
 */
package com.norlelio.thefoodpurveyor.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Unchanged Material defaults; Theme.kt passes this instance to MaterialTheme.
 */
val typography = androidx.compose.material3.Typography()

/**
 * Headings run from 48 sp down to 20 sp, and each has a line height 2 sp above its font size.
 */
val Typography.h1: TextStyle
    get() = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 48.sp,
        lineHeight = 50.sp
    )

val Typography.h2: TextStyle
    get() = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 28.sp,
        lineHeight = 30.sp
    )

val Typography.h3: TextStyle
    get() = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 20.sp,
        lineHeight = 22.sp
    )

/**
 * body1 and body1Bold differ only in weight; their 19.6 sp line height is 1.225 times the 16 sp
 * size.
 */
val Typography.body1: TextStyle
    get() = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 19.6.sp
    )

val Typography.body1Bold: TextStyle
    get() = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 16.sp,
        lineHeight = 19.6.sp
    )

val Typography.body2: TextStyle
    get() = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 13.sp,
        lineHeight = 17.8.sp
    )

val Typography.body2Bold: TextStyle
    get() = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 13.sp,
        lineHeight = 17.8.sp
    )

/**
 * subText is 11 sp but subTextBold is 12 sp; both share body2's 17.8 sp line height.
 */
val Typography.subText: TextStyle
    get() = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 11.sp,
        lineHeight = 17.8.sp
    )

val Typography.subTextBold: TextStyle
    get() = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 12.sp,
        lineHeight = 17.8.sp
    )

val Typography.tag: TextStyle
    get() = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 12.sp,
        lineHeight = 15.sp
    )

/**
 * The button styles leave lineHeight unspecified and add letterSpacing instead, 3 sp here and 2 sp
 * for button2.
 */
val Typography.button1: TextStyle
    get() = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 16.sp,
        letterSpacing = 3.sp
    )

val Typography.button2: TextStyle
    get() = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 12.sp,
        letterSpacing = 2.sp
    )

val Typography.button3: TextStyle
    get() = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 12.sp
    )
