/*
 * Unchecked error holding an HTTP status code and response text, both shown in its message.
 */
package com.valdarex.app.data

class ApiException(
    val code: Int,
    val payload: String,
) : RuntimeException("HTTP $code: $payload")
