package com.valdarex.app.ui.components

/**
 * Hebrew and English labels are stored side by side, separate from key.
 */
data class QuickPick(
    val key: String,
    val emoji: String,
    val labelHe: String,
    val labelEn: String,
)
