/*
 * Draws the brand mark as a row: a 32dp rounded, primary-coloured square holding a white "E",
 * optionally followed by the wordmark. The square and wordmark colours come from the MaterialTheme
 * in scope.
 */
package com.valdarex.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Brand mark — "E" square + "Valdarex" wordmark.
 *
 * The "E" letterform is centred by `Box(contentAlignment = Center)`.
 *
 * @param showWordmark false renders only the "E" square.
 */
@Composable
fun BrandLogo(
    showWordmark: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // Vertical centring lines the 18sp wordmark up with the 32dp square.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clip precedes background so the fill takes the 8dp rounded corners.
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.primary),
            contentAlignment = Alignment.Center,
        ) {
            // The letter stays white whatever the colour scheme is.
            Text(
                text = "E",
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
        // When false, the spacer is skipped too, which leaves just the square.
        if (showWordmark) {
            Spacer(Modifier.width(8.dp))
            // It uses onSurface, not onPrimary, because the wordmark sits beside the square on the
            // surface.
            Text(
                text = "Valdarex",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
    }
}
