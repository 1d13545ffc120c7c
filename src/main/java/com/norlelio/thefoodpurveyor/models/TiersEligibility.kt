/*
 * Holds a list of ContentItem entries, which may be null.
 */
package com.norlelio.thefoodpurveyor.models

data class TiersEligibility(var contentItems: List<ContentItem>?)
