package com.valdarex.app.ui.results

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight

/**
 * Prompt Text. Shows the current prompt, or a generic "Pick for me"
 * placeholder when the prompt is blank.
 */
@Composable internal fun ResultsPromptText(
    currentPrompt: State<String>,
    isHe: Boolean,
) {
    // isNotBlank() rejects whitespace-only prompts too, so they also show the placeholder.
    val displayPrompt = currentPrompt.value.takeIf { it.isNotBlank() }
        ?: (if (isHe) "תבחרו בשבילי" else "Pick for me")
    Text(
        text = displayPrompt,
        fontWeight = FontWeight.Bold,
    )
}
