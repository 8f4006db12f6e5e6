/*
 * Renders one restaurant recommendation as a tappable card. The card stacks a photo header, the
 * name, a meta line, optional tag pills, the provider row and an optional dish-match block.
 * `languageIsHebrew` is passed down to every helper so each one picks its Hebrew or English label.
 * `openNow` drives two things: an explicit `false` dims the card and removes its elevation, and
 * the header shows a matching open or closed pill. The score badge is drawn partly below the
 * photo, and `PhotoHeader` reserves that overhang itself, so the text column below needs no extra
 * top gap.
 */
package com.valdarex.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.valdarex.app.data.DishMatchResultDto
import com.valdarex.app.data.RecommendationResultDto
import com.valdarex.app.ui.theme.LocalValdarexColors
import java.util.Locale

/**
 * Restaurant result card: photo header, name, meta info, tags,
 * provider chips and an optional dish match block. Closed
 * restaurants are dimmed.
 */
@Composable
fun ResultCard(
    result: RecommendationResultDto,
    languageIsHebrew: Boolean,
    /** Dish match for this restaurant; the block is hidden when null. */
    dishMatch: DishMatchResultDto?,
    onClick: () -> Unit,
    onProviderOpen: (String, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only an explicit `false` counts as closed. A null `openNow` (unknown) keeps the card at full
    // opacity and elevation, and the header shows no pill.
    val closed = result.openNow == false
    // `clip` comes before `clickable`, so the press ripple stays inside the 20dp rounded corners.
    // The alpha fades everything in the card, including the photo and the badge.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .alpha(if (closed) 0.55f else 1f)
            .clickable(role = Role.Button, onClick = onClick),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
        elevation = CardDefaults.cardElevation(defaultElevation = if (closed) 0.dp else 1.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        // `PhotoHeader` ends with its own spacer to make room for the overhanging score badge, so
        // this column starts right after it.
        PhotoHeader(result, languageIsHebrew)

        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp)) {
            Text(
                text = result.restaurantName,
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(8.dp))
            MetaRow(result, languageIsHebrew)
            // Both the spacer and the row are skipped when both tag lists are empty, which avoids
            // a blank gap.
            if (result.cuisineTags.isNotEmpty() || result.dietaryTags.isNotEmpty()) {
                Spacer(Modifier.height(10.dp))
                TagRow(result.cuisineTags, result.dietaryTags, languageIsHebrew)
            }
            Spacer(Modifier.height(14.dp))
            // Name and address are passed along with the offers, so `ProviderRow` has them when it
            // calls `onProviderOpen` with its two strings.
            ProviderRow(
                offers = result.offers,
                languageIsHebrew = languageIsHebrew,
                onOpen = onProviderOpen,
                restaurantName = result.restaurantName,
                address = result.address,
            )
            // The spacer sits inside the null check, so a card without a dish match ends directly
            // after the provider row.
            if (dishMatch != null) {
                Spacer(Modifier.height(12.dp))
                DishMatchBlock(match = dishMatch, languageIsHebrew = languageIsHebrew)
            }
        }
    }
}

/**
 * Stacks layers in a 16:9 box, where later children draw on top: the photo or a letter fallback, a
 * bottom scrim, the open/closed pill, then the score badge.
 */
@Composable
private fun PhotoHeader(dto: RecommendationResultDto, isHebrew: Boolean) {
    val ext = LocalValdarexColors.current
    Box(modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f)) {
        // A blank URL is treated like a null one and falls through to the gradient fallback
        // instead of loading an empty model.
        if (!dto.photoUrl.isNullOrBlank()) {
            AsyncImage(
                model = dto.photoUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            val brand = MaterialTheme.colorScheme.primary
            Box(
                modifier = Modifier.fillMaxSize().background(
                    Brush.linearGradient(
                        listOf(
                            brand.copy(alpha = 0.85f),
                            brand.copy(alpha = 0.55f),
                        ),
                    ),
                ),
                contentAlignment = Alignment.Center,
            ) {
                // Takes the first character of the name and uppercases it with `Locale.ROOT`, so
                // the result does not depend on device language; "pizza" gives "P". An empty name
                // shows a bullet instead.
                val letter = dto.restaurantName.firstOrNull()?.toString()?.uppercase(Locale.ROOT) ?: "•"
                Text(
                    text = letter,
                    color = Color.White,
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.displayLarge,
                )
            }
        }
        // Scrim
        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0f to Color.Transparent,
                    0.75f to Color.Transparent,
                    1f to Color.Black.copy(alpha = 0.55f),
                ),
            ),
        )
        // Open / closed pill
        when (dto.openNow) {
            // An open restaurant gets the theme's `scoreHigh` colour; the closed branch below uses
            // `scoreLow`. Both pills share the same shape, padding and top-start position.
            true -> {
                val label = if (isHebrew) "פתוח כעת" else "Open now"
                Surface(
                    color = ext.scoreHigh,
                    shape = RoundedCornerShape(50),
                    modifier = Modifier.align(Alignment.TopStart).padding(12.dp),
                ) {
                    Text(
                        text = label,
                        color = Color.White,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                    )
                }
            }
            false -> {
                val label = if (isHebrew) "סגור עכשיו" else "Closed"
                Surface(
                    color = ext.scoreLow,
                    shape = RoundedCornerShape(50),
                    modifier = Modifier.align(Alignment.TopStart).padding(12.dp),
                ) {
                    Text(
                        text = label,
                        color = Color.White,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                    )
                }
            }
            // An unknown open state draws no pill at all.
            null -> Unit
        }
        // Score badge — bottom-trailing, overlapping the photo edge.
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 14.dp)
                .offset(y = 22.dp)
                .size(52.dp)
                .clip(CircleShape)
                .background(Color.White)
                .padding(3.dp),
        ) {
            // The white circle has 3dp of padding applied after its background, so a 3dp white
            // ring shows around `ScoreBadge`. `offset(y = 22.dp)` moves the badge down past the
            // photo's bottom edge without changing the box's measured size.
            ScoreBadge(score = dto.score, modifier = Modifier.fillMaxSize())
        }
    }
    // Matches the badge's 22dp offset. Because `offset` does not take up layout space, removing
    // this spacer would let the badge overlap the restaurant name.
    Spacer(Modifier.height(22.dp))
}

/**
 * Builds a list of (icon, text, tint) entries, one per value that is present, then renders them in
 * a single row. Missing distance, ETA or rating simply drops that entry, and with none present the
 * row is empty.
 */
@Composable
private fun MetaRow(dto: RecommendationResultDto, isHebrew: Boolean) {
    val muted = MaterialTheme.colorScheme.onSurfaceVariant
    val ext = LocalValdarexColors.current
    val pieces = mutableListOf<Triple<ImageVector, String, Color>>()
    if (dto.distanceKm != null) {
        // Formats with the device's default locale to one decimal place, e.g. 2.46 becomes "2.5".
        // Some locales may use a comma as the decimal separator.
        val km = "%.1f".format(dto.distanceKm)
        val text = if (isHebrew) "$km ק״מ" else "$km km"
        pieces.add(Triple(Icons.Default.LocationOn, text, muted))
    }
    // Averages only the positive ETAs across all offers; null and zero-or-negative values are
    // ignored. For example, ETAs of 20, null, 0 and 35 keep 20 and 35, giving 27.5. If nothing is
    // left, the result is null.
    val avgEta = dto.offers.mapNotNull { it.etaMin }.filter { it > 0 }.let { list ->
        if (list.isEmpty()) null else list.average()
    }
    if (avgEta != null && !avgEta.isInfinite() && !avgEta.isNaN()) {
        // `toInt` truncates, so 27.5 is shown as "27 min".
        val avg = avgEta.toInt()
        val text = if (isHebrew) "$avg דק׳" else "$avg min"
        pieces.add(Triple(Icons.Default.Schedule, text, muted))
    }
    if (dto.googleRating != null) {
        val r = "%.1f".format(dto.googleRating)
        // Only the star icon takes the `scoreMid` tint; the rating text below is drawn in the same
        // muted colour as the other entries.
        pieces.add(Triple(Icons.Default.Star, r, ext.scoreMid))
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each `Triple` is destructured in order (icon, label, icon tint), so the order of `add`
        // calls sets the display order.
        pieces.forEach { (vec, label, color) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(vec, contentDescription = null, tint = color, modifier = Modifier.size(15.dp))
                Spacer(Modifier.width(4.dp))
                Text(
                    text = label,
                    color = muted,
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
    // The address gets its own single line under the meta row and is ellipsized; a null or blank
    // address adds nothing.
    if (!dto.address.isNullOrBlank()) {
        Spacer(Modifier.height(4.dp))
        Text(
            text = dto.address,
            color = muted,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Shows at most four pills in one non-wrapping row: the first dietary tag, then up to three
 * cuisine tags. Any further tags are dropped.
 */
@Composable
private fun TagRow(cuisineTags: List<String>, dietaryTags: List<String>, isHebrew: Boolean) {
    val muted = MaterialTheme.colorScheme.onSurfaceVariant
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Only the first dietary tag is shown, and it comes before the cuisine tags.
        dietaryTags.take(1).forEach { tag ->
            DietaryPill(tag, isHebrew)
        }
        cuisineTags.take(3).forEach { tag ->
            Surface(
                color = MaterialTheme.colorScheme.surfaceContainerHigh,
                shape = RoundedCornerShape(50),
            ) {
                // Cuisine tags are displayed as given, without translation, unlike dietary codes.
                Text(
                    text = tag,
                    color = muted,
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
                )
            }
        }
    }
}

/**
 * Maps known dietary codes to a localized label, most with an emoji prefix. Any other code is
 * shown as the raw tag string in both languages.
 */
@Composable
private fun DietaryPill(tag: String, isHebrew: Boolean) {
    val label = if (isHebrew) when (tag) {
        "KOSHER" -> "✡ כשר"
        "VEGAN" -> "🌱 טבעוני"
        "VEGETARIAN" -> "🥗 צמחוני"
        "GLUTEN_FREE" -> "🌾 ללא גלוטן"
        "DAIRY_FREE" -> "ללא חלב"
        else -> tag
    } else when (tag) {
        "KOSHER" -> "✡ Kosher"
        "VEGAN" -> "🌱 Vegan"
        "VEGETARIAN" -> "🥗 Vegetarian"
        "GLUTEN_FREE" -> "🌾 GF"
        "DAIRY_FREE" -> "Dairy-free"
        else -> tag
    }
    // The `secondaryContainer` colour sets the dietary pill apart from the cuisine chips, which
    // use `surfaceContainerHigh`.
    Surface(
        color = MaterialTheme.colorScheme.secondaryContainer,
        shape = RoundedCornerShape(50),
    ) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
        )
    }
}
