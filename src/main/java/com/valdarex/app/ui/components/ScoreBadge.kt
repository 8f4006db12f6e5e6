/*
 * Draws an integer score as bold white text centred in a 44dp shadowed circle, with a fill taken
 * from one of three theme score colours by threshold.
 */
package com.valdarex.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valdarex.app.ui.theme.LocalValdarexColors

@Composable
fun ScoreBadge(score: Int, modifier: Modifier = Modifier) {
    val c = LocalValdarexColors.current
    // Scores of 75 and above use scoreHigh, 50 through 74 use scoreMid, and everything lower,
    // including negatives, uses scoreLow; for example, 74 falls to scoreMid.
    val bgColor = when {
        score >= 75 -> c.scoreHigh
        score >= 50 -> c.scoreMid
        else -> c.scoreLow
    }
    // Size is applied first so the shadow, clip and fill all follow the same 44dp CircleShape.
    Box(
        modifier = modifier
            .size(44.dp)
            .shadow(6.dp, CircleShape)
            .clip(CircleShape)
            .background(bgColor),
        contentAlignment = Alignment.Center,
    ) {
        // The Int is shown exactly as toString gives it, with no clamping to a range.
        Text(
            text = score.toString(),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
