/*
 * Fills a Google sign-in button's row with either a progress spinner or a bold label, chosen from
 * the current AuthUiState on each recomposition.
 */
package com.valdarex.app.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Content of the Google sign-in button: a spinner while busy, otherwise the label. */
@Composable
internal fun RowScope.GoogleSignInLabel(isHe: Boolean, state: State<AuthUiState>) {
    // Reading state.value here subscribes this composable, so entering or leaving Busy redraws it,
    // and every non-Busy state shows the label.
    if (state.value is AuthUiState.Busy) {
        // Only the height is fixed at 24dp, and onPrimary colors the spinner as content on a
        // primary-colored surface.
        CircularProgressIndicator(Modifier.height(24.dp), color = MaterialTheme.colorScheme.onPrimary)
    } else {
        Text(
            if (isHe) "התחבר עם Google" else "Continue with Google",
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
