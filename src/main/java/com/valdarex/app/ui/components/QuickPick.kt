/*
 * Defines a cuisine shortcut record and the default set of picks, each carrying an emoji, Hebrew
 * and English labels, and food keywords.
 */
package com.valdarex.app.ui.components

/**
 * Defaults refer to earlier parameters, so a pick given only a key and labels gets cuisines equal
 * to a one-item list of its key and prompts equal to its labels; for example, the salad pick has
 * cuisines ["salad"] and promptEn "Salads".
 */
data class QuickPick(
    val key: String,
    val emoji: String,
    val labelHe: String,
    val labelEn: String,
    val cuisines: List<String> = listOf(key),
    val promptHe: String = labelHe,
    val promptEn: String = labelEn,
    val foodKeywords: List<String> = emptyList(),
)

/** The cuisine quick picks shown on home, results and settings; keys are unique. */
val defaultQuickPicks = listOf(
    QuickPick("pizza", "🍕", "פיצה", "Pizza", foodKeywords = listOf("pizza", "cheese")),
    QuickPick("burger", "🍔", "המבורגר", "Burgers", foodKeywords = listOf("burger", "fries")),
    QuickPick("sushi", "🍣", "סושי", "Sushi", foodKeywords = listOf("sushi", "rice")),
    QuickPick("shawarma", "🥙", "שווארמה", "Shawarma", foodKeywords = listOf("shawarma", "pita")),
    QuickPick("asian", "🍜", "אסייתי", "Asian", foodKeywords = listOf("noodles")),
    QuickPick("salad", "🥗", "סלטים", "Salads", foodKeywords = listOf("salad")),
    QuickPick("dessert", "🍰", "קינוחים", "Desserts", foodKeywords = listOf("cake")),
)
