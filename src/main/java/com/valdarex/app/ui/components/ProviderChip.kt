/*
 * Lays out a row of three delivery-provider cells, one each for the provider codes "WOLT",
 * "TENBIS" and "MISHLOHA", and draws each cell. ProviderRow matches the incoming offers to those
 * fixed codes. It picks each cell's action and its link, falling back to a search URL from
 * buildProviderSearchUrl when an offer has no order link. It then finds the lowest positive price.
 * Each ProviderChip gets its offer plus an isCheapest flag, and the click hands the provider code
 * and the chosen URL back through onOpen.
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.valdarex.app.data.ProviderOfferDto
import com.valdarex.app.ui.theme.LocalValdarexColors
import java.net.URLEncoder

/**
 * Three-wide delivery-provider comparison: Wolt, 10bis and Mishloha always
 * occupy the same slots in the same order, with the cheapest known price
 * called out without changing the provider's brand color.
 */
@Composable
fun ProviderRow(
    offers: List<ProviderOfferDto>,
    languageIsHebrew: Boolean,
    onOpen: (provider: String, url: String) -> Unit,
    modifier: Modifier = Modifier,
    restaurantName: String = "",
    address: String? = null,
) {
    // Keys are upper-cased so a lower-case provider field still matches the fixed codes. If two
    // offers share a provider, associateBy keeps the last one. Offers for any other provider are
    // dropped.
    val byProvider = offers.associateBy { it.provider.uppercase() }
    // This list fixes both the number of cells and their order. The order also settles ties in the
    // cheapest calculation below.
    val visible = listOf("WOLT", "TENBIS", "MISHLOHA").map { code ->
        val offer = byProvider[code]
        // A non-blank restaurantName wins. Otherwise the offer's title is used, and with no offer
        // at all the name is empty.
        val displayName = restaurantName.ifBlank { offer?.title.orEmpty() }
        // The fallback is built for every slot, but it is only used when the offer is missing or
        // its orderUrl is blank. That includes priced offers whose link is blank.
        val fallback = buildProviderSearchUrl(
            provider = code,
            query = displayName,
            address = address,
            languageIsHebrew = languageIsHebrew,
        )
        // The action is chosen in priority order. For example, priceCents 4500 with a blank
        // orderUrl gives Price, priceCents 0 with an order link gives OpenMenu, and a missing
        // offer gives Search.
        ProviderDisplayOffer(
            providerCode = code,
            offer = offer,
            orderUrl = offer?.orderUrl?.takeIf { it.isNotBlank() } ?: fallback,
            action = when {
                offer?.priceCents != null && offer.priceCents > 0 -> ProviderAction.Price
                !offer?.orderUrl.isNullOrBlank() -> ProviderAction.OpenMenu
                else -> ProviderAction.Search
            },
        )
    }
    // Determine the cheapest by integer cents. Missing or zero prices receive
    // no highlight; on a tie the first provider in order wins.
    val cheapestCode = visible
        .mapNotNull { item -> item.offer?.priceCents?.takeIf { it > 0 }?.let { item.providerCode to it } }
        .minByOrNull { it.second }
        ?.first

    // Each chip gets weight 1f, so the three cells split the width equally after the 8dp gaps.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Every slot is drawn, even without an offer, so the row always shows three cells.
        visible.forEach { item ->
            ProviderChip(
                offer = item,
                isCheapest = item.providerCode == cheapestCode,
                languageIsHebrew = languageIsHebrew,
                onClick = { onOpen(item.providerCode, item.orderUrl) },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/** Search link used when the offer has no order URL. */
internal fun buildProviderSearchUrl(
    provider: String,
    query: String,
    address: String?,
    languageIsHebrew: Boolean,
): String {
    // Example: query "Pizza Roma" and address "Herzl 5" give "Pizza Roma Herzl 5". If both are
    // blank, the provider code itself, such as "TENBIS", becomes the search text.
    val searchText = listOf(query, address.orEmpty()).filter { it.isNotBlank() }.joinToString(" ")
        .ifBlank { provider }
    // URLEncoder applies form encoding with UTF-8, so spaces become "+" and non-ASCII letters
    // become percent-escapes.
    val encoded = URLEncoder.encode(searchText, Charsets.UTF_8.name())
    // Unknown codes reach the else branch, a general web search on the same text. The "MISHLOHA"
    // case encodes the raw search text plus extra keywords itself, rather than reusing the encoded
    // value.
    return when (provider) {
        "WOLT" -> "https://wolt.com/${if (languageIsHebrew) "he" else "en"}/isr/tel-aviv/search?q=$encoded"
        "TENBIS" -> "https://www.10bis.co.il/next/restaurants/search?search=$encoded"
        "MISHLOHA" -> "https://www.google.com/search?q=${
            URLEncoder.encode("$searchText משלוחה Mishloha", Charsets.UTF_8.name())
        }"
        else -> "https://www.google.com/search?q=$encoded"
    }
}

/**
 * Draws one provider cell. Its border, fill, icon and text colours depend on two inputs: whether
 * the offer has a positive price, and whether it is the row's cheapest. A priced cell shows the
 * price and optional delivery details. Any other cell shows an action label from
 * providerActionLabel.
 */
@Composable
private fun ProviderChip(
    offer: ProviderDisplayOffer,
    isCheapest: Boolean,
    languageIsHebrew: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val providerCode = offer.providerCode
    val dto = offer.offer
    val brand = providerBrand(providerCode)
    val colors = LocalValdarexColors.current
    // This mirrors the Price condition in ProviderRow, so hasPrice is true exactly when the action
    // is Price.
    val hasPrice = dto?.priceCents != null && dto.priceCents > 0
    val opensMenu = offer.action == ProviderAction.OpenMenu

    // Only the cheapest priced offer gets the thicker, cheapest-coloured border.
    val borderColor = if (hasPrice && isCheapest) colors.cheapest else brand.border
    val borderWidth = if (hasPrice && isCheapest) 2.dp else 1.dp

    // Offers without a price use a neutral surface; every cell stays clickable.
    val background = if (hasPrice) brand.background else MaterialTheme.colorScheme.surfaceContainerHigh

    Surface(
        modifier = modifier
            .heightIn(min = 104.dp)
            .clip(RoundedCornerShape(16.dp))
            .clickable(role = Role.Button, onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = background,
        border = BorderStroke(borderWidth, borderColor),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 9.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Brand-coloured dot before the provider name.
                Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(brand.dot))
                Spacer(Modifier.width(6.dp))
                Text(
                    text = if (languageIsHebrew) brand.labelHe else brand.labelEn,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                    color = if (hasPrice) brand.text else MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The weighted spacer pushes the icon to the far edge, whatever the label length.
                Spacer(Modifier.weight(1f))
                Icon(
                    imageVector = when {
                        // A priced cell shows the external-link icon even when its URL is the
                        // search fallback.
                        hasPrice || opensMenu -> Icons.AutoMirrored.Filled.OpenInNew
                        else -> Icons.Default.Search
                    },
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = if (hasPrice) brand.text else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Spacer(Modifier.height(6.dp))
            if (hasPrice) {
                // A priced offer keeps the provider's brand hue; the cheapest one
                // gets a label and the cheapest text colour rather than a new fill.
                if (isCheapest) {
                    Text(
                        text = if (languageIsHebrew) "הזול ביותר" else "Cheapest",
                        style = MaterialTheme.typography.labelSmall,
                        color = colors.cheapestText,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // Only reached when priceCents is positive, so formatIls here always gets a value
                // above zero.
                Text(
                    text = formatIls(dto?.priceCents),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.ExtraBold,
                    color = if (isCheapest) colors.cheapestText else brand.text,
                )
                // Each detail is added only if present and positive. An ETA of 0 or a fee of 0 is
                // left out, so free delivery shows no fee. With both missing, the line below is
                // skipped.
                val info = buildList {
                    dto?.etaMin?.takeIf { it > 0 }?.let {
                        add(if (languageIsHebrew) "$it דק׳" else "$it min")
                    }
                    dto?.deliveryFeeCents?.takeIf { it > 0 }?.let { fee ->
                        add(if (languageIsHebrew) "משלוח ${formatIls(fee)}" else "fee ${formatIls(fee)}")
                    }
                }
                // Example: ETA 25 and fee 900 cents in English give "25 min · fee " followed by
                // formatIls(900).
                if (info.isNotEmpty()) {
                    Text(
                        info.joinToString(" · "),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            } else {
                // This branch only runs for OpenMenu and Search, because Price always comes with a
                // positive price.
                Text(
                    text = providerActionLabel(offer.action, brand, languageIsHebrew),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Medium,
                    // Allow a second line for longer labels; beyond that, ellipsize.
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Maps a non-priced action to its label in the chosen language, using the brand's label for
 * Search. The Price case returns an empty string and is not shown, since priced cells never call
 * this function.
 */
private fun providerActionLabel(action: ProviderAction, brand: ProviderBrand, heb: Boolean): String = when (action) {
    ProviderAction.Price -> "" // handled directly above
    ProviderAction.OpenMenu -> if (heb) "פתח תפריט" else "Open menu"
    ProviderAction.Search -> if (heb) "חפש ב־${brand.labelHe}" else "Search on ${brand.labelEn}"
}
