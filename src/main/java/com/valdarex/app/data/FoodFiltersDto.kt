/*
 * Carries food filter choices as a serializable data class, one field per filter.
 */
package com.valdarex.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so input that lacks a key still decodes, taking an empty list, null,
 * "EITHER" or 2.
 */
@Serializable
data class FoodFiltersDto(
  val dietaryLimits: List<String> = emptyList(),
  val cuisines: List<String> = emptyList(),
  val dislikedIngredients: List<String> = emptyList(),
  val budgetMaxCents: Int? = null,
  val maxDeliveryMinutes: Int? = null,
  val deliveryMode: String = "EITHER",
  val spicyLevel: Int = 2,
)
