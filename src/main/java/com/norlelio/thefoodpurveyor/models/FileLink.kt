/*
 * Pairs a link's display text with its URL; either may be null.
 */
package com.norlelio.thefoodpurveyor.models

data class FileLink(val text: String?, val url: String?)
