/*
 * Holds one inbox identifier string as an immutable, content-compared value.
 */
package com.norlelio.thefoodpurveyor.home

data class InboxDetailsArgs(val inboxId: String)
