/*
 * Renders a card that compares one dish's price across three fixed delivery providers.
 * DishMatchBlock shows a label and the dish title, then one equal-width cell per provider key,
 * looking each key up in match.details and passing its price and a cheapest flag to DishMatchCell.
 * DishMatchCell colors each cell by priority: the cheapest highlight first, then the provider's
 * brand colors when a price exists, otherwise neutral theme colors.
 */
package com.valdarex.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.valdarex.app.data.DishMatchResultDto
import com.valdarex.app.ui.theme.LocalValdarexColors

@Composable
fun DishMatchBlock(
  match: DishMatchResultDto,
  languageIsHebrew: Boolean,
  modifier: Modifier = Modifier,
) {
  // The order here sets the left-to-right cell order, and these exact strings are the keys looked
  // up in match.details.
  val providers = listOf("WOLT", "TENBIS", "MISHLOHA")

  Surface(
    modifier = modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)),
    shape = RoundedCornerShape(14.dp),
    color = MaterialTheme.colorScheme.surfaceContainerHigh,
  ) {
    Column(Modifier.padding(12.dp)) {
      Text(
        text = if (languageIsHebrew) "התאמת מנה" else "Dish match",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall,
      )
      // Long titles are cut to two lines with an ellipsis so the row of cells below stays in
      // place.
      Text(
        text = match.dishTitle,
        modifier = Modifier.padding(top = 2.dp, bottom = 10.dp),
        color = MaterialTheme.colorScheme.onSurface,
        fontWeight = FontWeight.SemiBold,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
        style = MaterialTheme.typography.titleMedium,
      )

      Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
      ) {
        // A provider missing from details gets a null d, so its cell shows no price.
        // cheapestProvider is compared case-insensitively, so "wolt" still marks the WOLT cell.
        providers.forEach { p ->
          val d = match.details[p]
          // Only a provider that actually offers the dish can be marked cheapest
          val isCheapest =
            match.cheapestProvider.equals(p, ignoreCase = true) && d != null

          // weight(1f) on every cell splits the row width equally among the three providers.
          DishMatchCell(
            provider = p,
            priceCents = d?.priceCents,
            isCheapest = isCheapest,
            languageIsHebrew = languageIsHebrew,
            modifier = Modifier.weight(1f),
          )
        }
      }
    }
  }
}

@Composable
private fun DishMatchCell(
  provider: String,
  priceCents: Int?,
  isCheapest: Boolean,
  languageIsHebrew: Boolean,
  modifier: Modifier = Modifier,
) {
  val brand = providerBrand(provider)
  val colors = LocalValdarexColors.current
  // The elvis only applies when priceCents is null. For example, a cheapest cell gets cheapestBg,
  // a priced cell gets its brand background, and an unpriced cell gets surfaceContainerHighest.
  val background =
    if (isCheapest) colors.cheapestBg
    else priceCents?.let { brand.background } ?: MaterialTheme.colorScheme.surfaceContainerHighest

  val textColor =
    if (isCheapest) colors.cheapestText
    else priceCents?.let { brand.text } ?: MaterialTheme.colorScheme.onSurfaceVariant

  Box(
    modifier = modifier.clip(RoundedCornerShape(10.dp)).background(background),
    contentAlignment = Alignment.TopStart,
  ) {
    Column(Modifier.padding(horizontal = 8.dp, vertical = 7.dp)) {
      Text(
        text = if (languageIsHebrew) brand.labelHe else brand.labelEn,
        color = textColor,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelSmall,
      )
      // A null price shows a dash instead of formatIls output.
      Text(
        text = priceCents?.let(::formatIls) ?: "—",
        color = textColor,
        fontWeight = FontWeight.ExtraBold,
        style = MaterialTheme.typography.titleMedium,
      )
    }
  }
}
