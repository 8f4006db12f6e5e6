/*
 * Wraps optional user preferences; a missing key leaves preferences null.
 */
package com.valdarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class PreferencesResponse(
    val preferences: UserPreferencesDto? = null
)
