/*
 * Serializable user record; any field absent from the input decodes to its default.
 */
package com.valdarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AndroidAuthUser(
    val id: String = "",
    val email: String? = null,
    val name: String? = null,
    val image: String? = null,
)
