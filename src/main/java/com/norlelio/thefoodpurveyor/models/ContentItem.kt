/*
 * Wraps one optional piece of display text; null means no text.
 */
package com.norlelio.thefoodpurveyor.models

data class ContentItem(var displayText: String?)
