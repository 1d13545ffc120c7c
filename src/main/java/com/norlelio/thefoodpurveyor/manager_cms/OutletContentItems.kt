/*
 * Wraps a serializable list of outlet content entries under the contentItems key.
 */
package com.norlelio.thefoodpurveyor.manager_cms

import kotlinx.serialization.Serializable

@Serializable
data class OutletContentItems (val contentItems: List<OutletContentType>)
