/*
 * Serializable wrapper for a list whose entries may be null.
 */
package com.norlelio.thefoodpurveyor.manager_cms

import kotlinx.serialization.Serializable

@Serializable
data class RewardContentItems(
    val contentItems: List<RewardContentType?>
)
