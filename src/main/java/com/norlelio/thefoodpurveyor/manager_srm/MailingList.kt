/*
 * Holds one mailing list name, serializable with kotlinx.serialization.
 */
package com.norlelio.thefoodpurveyor.manager_srm

import kotlinx.serialization.Serializable

@Serializable
data class MailingList(
    val name: String
)
