/*
 * Wraps a list of reward URL strings for kotlinx serialization.
 */
package com.norlelio.thefoodpurveyor.manager_cms

import kotlinx.serialization.Serializable

@Serializable
data class RewardUrls(val urls: List<String>)
