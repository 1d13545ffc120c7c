/*
 * Holds a content item's id and display text, both nullable and mutable.
 */
package com.norlelio.thefoodpurveyor.models

data class ContentItemWithId(
    var contentItemId: String?,
    var displayText: String?
)
