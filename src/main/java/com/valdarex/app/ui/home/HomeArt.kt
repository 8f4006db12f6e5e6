/*
 * Small visual helpers for the home screen. They include a holder for two fixed icons, a mapping
 * from cuisine key to Material icon, and a check for the burger quick pick. There is also a plain
 * circle used where food art would go, and the clickable list of address suggestions. None of them
 * keep state; the list reports taps through its callback.
 */
package com.valdarex.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cake
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.EnergySavingsLeaf
import androidx.compose.material.icons.filled.KebabDining
import androidx.compose.material.icons.filled.LocalPizza
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.RamenDining
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.SetMeal
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.valdarex.app.data.AutocompleteSuggestionDto
import com.valdarex.app.ui.components.QuickPick
import com.valdarex.app.ui.theme.brandOrangeLight

/** The home screen's icons that are not cuisine-specific. */
internal object AppIcons {
    /**
     * Icons.Default is the filled icon set.
     */
    val MyLocation: ImageVector = Icons.Default.MyLocation
    val Check: ImageVector = Icons.Default.Check
}

/** A cuisine key's icon; unknown keys and null get the generic restaurant icon. */
internal fun cuisineIcon(cuisine: String?): ImageVector = when (cuisine) {
    "pizza" -> Icons.Default.LocalPizza
    "sushi" -> Icons.Default.SetMeal
    "shawarma" -> Icons.Default.KebabDining
    "asian" -> Icons.Default.RamenDining
    "salad" -> Icons.Default.EnergySavingsLeaf
    "dessert" -> Icons.Default.Cake
    else -> Icons.Default.Restaurant
}

/**
 * This is an exact, case-sensitive match: only the key "burger" gives true.
 */
internal fun isQuickPickBurger(pick: QuickPick): Boolean = pick.key == "burger"

/** Placeholder for the food art: one solid plate. */
@Composable
internal fun FoodPlate(diameter: Dp, keywords: List<String>) {
    // clip comes before background so the fill takes the circle's shape; in the other order a
    // square would be drawn.
    Box(Modifier.size(diameter).clip(CircleShape).background(brandOrangeLight))
}

/** Address suggestions; a tap passes the suggestion's description. */
@Composable
internal fun SuggestionList(suggestions: List<AutocompleteSuggestionDto>, onTap: (String) -> Unit) {
    Column {
        // The list draws one row per suggestion in list order, and an empty list draws nothing.
        // clickable comes before padding, so the 12dp padding is part of each row's tap area.
        suggestions.forEach { suggestion ->
            Text(
                text = suggestion.description,
                modifier = Modifier.fillMaxWidth().clickable { onTap(suggestion.description) }.padding(12.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
