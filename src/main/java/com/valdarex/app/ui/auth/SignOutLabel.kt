/*
 * Lays out a logout icon and a semibold sign-out label in Hebrew or English inside the caller's
 * button row.
 */
package com.valdarex.app.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Content of the outlined "Sign out" button: logout icon followed by the label. */
@Composable
internal fun RowScope.SignOutLabel(isHe: Boolean) {
    // The null description leaves the following text to name the action for accessibility.
    Icon(Icons.AutoMirrored.Filled.Logout, null)
    // A height-only spacer adds no horizontal gap in a row, so the text's 8dp start padding
    // separates it from the icon.
    Spacer(Modifier.height(2.dp))
    Text(
        if (isHe) "התנתק" else "Sign out",
        modifier = Modifier.padding(start = 8.dp),
        fontWeight = FontWeight.SemiBold,
    )
}
