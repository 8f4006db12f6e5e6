/*
 * Exercises the app's ApiClient, as app.api builds it, against BackendStandIn inside Robolectric.
 * setUp starts the backend and clears any stored session before each test. Each test then checks
 * decoded fields, status codes and messages of the form "HTTP <code>: <detail>". idToken builds
 * the sign-in tokens, and apiError captures the failures a test expects.
 */
package com.valdarex.app.data

import androidx.test.core.app.ApplicationProvider
import com.valdarex.app.ValdarexApp
import com.valdarex.stubs.BackendStandIn
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Every ApiClient call, as ValdarexApp builds it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private val app = ApplicationProvider.getApplicationContext<ValdarexApp>()
    /**
     * A getter, so each use reads app.api afresh instead of a reference captured when the test
     * object is built.
     */
    private val api get() = app.api

    @Before
    fun setUp() = runBlocking {
        BackendStandIn.start()
        // Clearing auth keeps a session token stored by one test from reaching the next, so
        // protected calls start at 401.
        app.sessionStore.clearAuth()
    }

    /**
     * Builds a JWT-shaped string from three parts. The first is a base64url header naming alg
     * none, the second is base64url claims, and the signature part after the final dot is empty.
     * iss and email_verified are the two claims the tests vary.
     */
    private fun idToken(iss: String = "https://accounts.google.com", verified: Boolean = true): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val payload = """{"iss":"$iss","sub":"g-noa","email":"noa@example.com","email_verified":$verified,"name":"Noa"}"""
        return enc.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." +
            enc.encodeToString(payload.toByteArray()) + "."
    }

    /**
     * Returns the ApiException the block throws; if the block returns normally, the test fails.
     */
    private suspend fun apiError(block: suspend () -> Unit): ApiException {
        try {
            block()
        } catch (e: ApiException) {
            return e
        }
        fail("expected ApiException")
        // Kotlin sees fail as returning normally, so this throw lets the function end without a
        // return value.
        throw AssertionError()
    }

    @Test
    fun recommendationsSendFiltersAndDecodeResults() = runBlocking {
        val vegan = api.recommendations(
            RecommendationsRequest(
                prompt = "salad",
                location = LocationDto(city = "Dizengoff 100, Tel Aviv"),
                filters = FoodFiltersDto(dietaryLimits = listOf("VEGAN"), deliveryMode = "PICKUP", budgetMaxCents = 6000),
            ),
        ).results
        assertEquals(listOf("r-vegan-1"), vegan.map { it.id })
        // A distance is present because the request carried a location.
        assertNotNull(vegan[0].distanceKm)
        // Offers decode in the order the backend lists them.
        assertEquals(listOf("WOLT", "TENBIS", "MISHLOHA"), vegan[0].offers.map { it.provider })
        assertEquals(7, vegan[0].weekdayDescriptions.size)
        // A cuisine chip sent with its Hebrew label; an offer without a price decodes as null.
        val sushi = api.recommendations(RecommendationsRequest(prompt = "סושי", filters = FoodFiltersDto(cuisines = listOf("sushi")))).results
        assertEquals(listOf("r-sushi-1"), sushi.map { it.id })
        assertNull(sushi[0].offers.first { it.provider == "MISHLOHA" }.priceCents)
        // pickForMe alone, with no prompt, yields exactly one result.
        assertEquals(1, api.recommendations(RecommendationsRequest(pickForMe = true)).results.size)
    }

    @Test
    fun dishMatchAndMenuCompare() = runBlocking {
        val offers = listOf("WOLT", "TENBIS", "MISHLOHA").map { DishMatchOfferDto(it, "https://example.com/$it") }
        // The !! makes a null match fail the test here rather than at a later assertion.
        val match = api.dishMatch(DishMatchRequest("Pizza Romano", "margherita", "en", offers)).match!!
        assertEquals("MISHLOHA", match.cheapestProvider)
        assertEquals(5400, match.details["TENBIS"]?.priceCents)

        val compare = api.menuCompare("r-pizza-1")
        // Selects the row priced by all three providers. Its cheapest provider holds the lowest
        // value, 49 against 52 and 54.
        val margherita = compare.rows.first { it.prices.size == 3 }
        assertEquals(mapOf("WOLT" to 52, "TENBIS" to 54, "MISHLOHA" to 49), margherita.prices)
        assertEquals("MISHLOHA", margherita.cheapestProvider)
        assertEquals(listOf("Tiramisu"), compare.unmatched["WOLT"]?.map { it.title })
        assertEquals(4, compare.perProvider["WOLT"]?.itemCount)

        // An unknown id comes back as an ApiException with code 404 and the backend's detail after
        // the HTTP prefix.
        val missing = apiError { api.menuCompare("r-none") }
        assertEquals(404, missing.code)
        assertEquals("HTTP 404: Unknown restaurant r-none", missing.message)
    }

    @Test
    fun autocompleteMatchesTypedText() = runBlocking {
        val found = api.autocomplete("dizengoff").suggestions
        assertEquals(listOf("Dizengoff 100, Tel Aviv", "Dizengoff 50, Tel Aviv"), found.map { it.description })
        assertEquals("Dizengoff 100", found[0].mainText)
        // A query of a single space gives an empty list, not an error.
        assertTrue(api.autocomplete(" ").suggestions.isEmpty())
    }

    @Test
    fun signInTokenIsSentWithLaterCalls() = runBlocking {
        // With no session stored, both protected endpoints answer 401.
        assertEquals(401, apiError { api.orders() }.code)
        assertEquals(401, apiError { api.getPreferences() }.code)
        assertEquals("HTTP 401: Malformed ID token", apiError { api.signInWithGoogle(AndroidAuthRequest("not-a-jwt")) }.message)
        // An issuer other than the default accounts.google.com is refused with 401.
        assertEquals(401, apiError { api.signInWithGoogle(AndroidAuthRequest(idToken(iss = "https://evil.example"))) }.code)
        assertEquals("HTTP 401: Email not verified", apiError { api.signInWithGoogle(AndroidAuthRequest(idToken(verified = false))) }.message)

        val auth = api.signInWithGoogle(AndroidAuthRequest(idToken()))
        assertEquals("g-noa", auth.user.id)
        // Later calls carry the token only once it is stored in the session store.
        app.sessionStore.setSessionToken(auth.sessionToken)
        assertEquals(3, api.orders().orders.size)
        // A put followed by a get round-trips the cuisine list.
        api.putPreferences(UserPreferencesDto(language = "en", cuisinePreferences = listOf("sushi")))
        assertEquals(listOf("sushi"), api.getPreferences().preferences?.cuisinePreferences)
    }
}
