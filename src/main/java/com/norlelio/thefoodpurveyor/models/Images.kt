/*
 * Holds a mutable, non-null list of strings named urls.
 */
package com.norlelio.thefoodpurveyor.models

data class Images (
    var urls: MutableList<String>
)
