/*
 * Wraps a serializable contentItems list whose RewardContentType elements may individually be
 * null.
 */
package com.norlelio.thefoodpurveyor.manager_cms

import kotlinx.serialization.Serializable

@Serializable
data class RedirectContentItems (val contentItems: List<RewardContentType?>)
