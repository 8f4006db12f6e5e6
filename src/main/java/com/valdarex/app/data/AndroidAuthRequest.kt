/*
 * Serializable request body carrying an ID token and an optional user agent, which defaults to
 * null.
 */
package com.valdarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AndroidAuthRequest(
    val idToken: String,
    val userAgent: String? = null,
)
