/*
 * Bundles a request's name, URL and parameter with its response's tag, code and content, all as
 * strings.
 */
package com.norlelio.snapshot

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding may omit any of them.
 */
@Serializable
data class Parameter(
    var request_name: String = "",
    var request_url: String = "",
    var request_param: String = "",
    var response_tag: String = "",
    var response_code: String = "",
    var response_content: String = "",
)
