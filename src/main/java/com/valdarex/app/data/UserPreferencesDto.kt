/*
 * Carries a user's language, diet, cuisine, budget, delivery and spice preferences as one
 * serializable value.
 */
package com.valdarex.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that omits any key.
 */
@Serializable
data class UserPreferencesDto(
    val language: String = "he",
    val dietaryLimits: List<String> = emptyList(),
    val cuisinePreferences: List<String> = emptyList(),
    val dislikedIngredients: List<String> = emptyList(),
    val budgetMinCents: Int? = null,
    val budgetMaxCents: Int? = null,
    val maxDeliveryMinutes: Int? = null,
    val deliveryMode: String = "EITHER",
    val spicyLevel: Int = 2,
)
