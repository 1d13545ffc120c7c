package com.norlelio.snapshot

/**
 * The event name sent as request_name and response_tag.
 */
enum class Tag(val rawValue: String) {
    AppLaunch("AppLaunch"),
    Login("Login"),
    PushToken("PushToken"),
    RefreshToken("RefreshToken"),
    Error("Error")
}
