/*
 * Serializable auth response; every field has a default, so missing keys still decode.
 */
package com.valdarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AndroidAuthResponse(
    val sessionToken: String = "",
    val expiresAt: String = "",
    val user: AndroidAuthUser = AndroidAuthUser(),
)
