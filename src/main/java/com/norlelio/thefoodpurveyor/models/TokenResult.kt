/*
 * Maps a token response via Moshi: the access token, its expires_in value and its token type.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class TokenResult(
    @Json(name = "access_token") var accessToken: String,
    @Json(name = "expires_in") var expiresIn: Int,
    @Json(name = "token_type") var tokenType: String
)
