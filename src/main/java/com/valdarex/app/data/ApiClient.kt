/*
 * Each public method maps to one backend path and HTTP verb. If the request has a body, the method
 * encodes it with the shared json instance. It then hands everything to call, which builds the
 * URL, sets the headers, writes the body, reads the status and returns the raw response text. The
 * caller decodes that text into its response type. Calls share no state beyond the two constructor
 * values and the Json configuration.
 */
package com.valdarex.app.data

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * The app's backend over HTTP and JSON. Each call runs off the main thread, sends the stored
 * session token while signed in, and throws [ApiException] for a non-2xx answer.
 */
class ApiClient(
    private val sessionStore: SessionStore,
    private val baseUrl: String,
) {
    /**
     * Decoding skips response keys that the DTOs do not declare, and encoding leaves null
     * properties out of the JSON.
     */
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    suspend fun recommendations(request: RecommendationsRequest): RecommendationsResponse =
        json.decodeFromString(call("POST", "api/recommendations", json.encodeToString(RecommendationsRequest.serializer(), request)))

    suspend fun dishMatch(request: DishMatchRequest): DishMatchResponse =
        json.decodeFromString(call("POST", "api/dish-match", json.encodeToString(DishMatchRequest.serializer(), request)))

    /**
     * Form encoding turns a space into "+", so "a b" is sent as input=a+b.
     */
    suspend fun autocomplete(input: String): AutocompleteResponseDto =
        json.decodeFromString(call("GET", "api/places/autocomplete?input=" + URLEncoder.encode(input, "UTF-8")))

    /**
     * Encoding the id turns a "/" inside it into "%2F", so the id cannot add a path segment.
     */
    suspend fun menuCompare(restaurantId: String): MenuCompareResponse =
        json.decodeFromString(call("GET", "api/restaurants/" + URLEncoder.encode(restaurantId, "UTF-8") + "/menu-compare"))

    suspend fun getPreferences(): PreferencesResponse = json.decodeFromString(call("GET", "api/preferences"))

    /**
     * Any 2xx answer counts as success, and the response text is dropped.
     */
    suspend fun putPreferences(preferences: UserPreferencesDto) {
        call("PUT", "api/preferences", json.encodeToString(UserPreferencesDto.serializer(), preferences))
    }

    suspend fun orders(): OrdersResponse = json.decodeFromString(call("GET", "api/orders"))

    suspend fun signInWithGoogle(request: AndroidAuthRequest): AndroidAuthResponse =
        json.decodeFromString(call("POST", "api/auth/android", json.encodeToString(AndroidAuthRequest.serializer(), request)))

    private suspend fun call(method: String, path: String, body: String? = null): String {
        val token = sessionStore.currentToken()
        return withContext(Dispatchers.IO) {
            // trimEnd plus one "/" gives exactly one slash: a base of "x/" or "x" with
            // "api/orders" both yield "x/api/orders".
            val connection = URL(baseUrl.trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = method
                connection.setRequestProperty("Accept", "application/json")
                if (!token.isNullOrBlank()) connection.setRequestProperty("Authorization", "Bearer $token")
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                val code = connection.responseCode
                // errorStream can be null, and the safe calls on the next line turn that into an
                // empty text.
                val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
                // The error body text travels with the status code in the exception.
                if (code !in 200..299) throw ApiException(code, text)
                text
            } finally {
                connection.disconnect()
            }
        }
    }
}
