/*
 * Renders a restaurant's detail screen. It gets a per-restaurant view model, starts its load, and
 * switches the scaffold body on the view model's state between a spinner, a message, or the loaded
 * detail. The loaded detail is one lazy list with these parts: a photo header with an open badge
 * and hours, provider buttons whose taps go to LinkoutHelper, a provider selector, one
 * price-comparison card per menu row across three fixed provider codes, and the items listed only
 * at the selected provider. The only mutable UI state here is the selected provider index. The
 * session store's language chooses between Hebrew and English strings.
 */
package com.valdarex.app.ui.restaurant

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.valdarex.app.ValdarexApp
import com.valdarex.app.data.MenuCompareRowDto
import com.valdarex.app.data.MenuItemDetailDto
import com.valdarex.app.data.RecommendationResultDto
import com.valdarex.app.ui.components.CuisinePill
import com.valdarex.app.ui.components.ProviderRow
import com.valdarex.app.ui.components.formatIls
import com.valdarex.app.ui.components.providerBrand
import com.valdarex.app.ui.theme.LocalValdarexColors
import com.valdarex.app.util.LinkoutHelper

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RestaurantDetailScreen(
    restaurantId: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val ctx = LocalContext.current
    // The cast requires the application class to be ValdarexApp. remember(ctx) avoids repeating
    // it on each recomposition.
    val app = remember(ctx) { ctx.applicationContext as ValdarexApp }
    // The factory builds the view model from the app and restaurantId; the composable only reads
    // its state and calls load.
    val vm: RestaurantDetailViewModel = viewModel(factory = RestaurantDetailViewModel.factory(app, restaurantId))
    // collectAsState recomposes the screen on every state the view model emits, so each branch
    // below follows it without callbacks.
    val st by vm.state.collectAsState()
    // Until the session store emits, the language is "he", so the first frame uses Hebrew strings.
    val language by app.sessionStore.language.collectAsState(initial = "he")
    val isHe = language == "he"

    // Keyed on restaurantId, so load runs when the screen enters composition and again if the id
    // changes, not on every recomposition.
    LaunchedEffect(restaurantId) { vm.load() }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = {
                    val t = when (val s = st) {
                        is RestaurantUiState.Loaded -> s.result.restaurantName
                        else -> if (isHe) "מסעדה" else "Restaurant"
                    }
                    Text(t, maxLines = 1, overflow = TextOverflow.Ellipsis)
                },
                navigationIcon = {
                    TextButton(onClick = onBack) {
                        Text(if (isHe) "חזרה" else "Back")
                    }
                },
            )
        },
    ) { pad ->
        Box(Modifier.padding(pad).fillMaxSize()) {
            // Loading is matched by identity because it carries no data; Missing and Error carry
            // the message shown, and Error uses the theme's error color.
            when (val s = st) {
                RestaurantUiState.Loading -> CenterSpinner()
                is RestaurantUiState.Missing -> CenterText(s.message)
                is RestaurantUiState.Error -> CenterText(s.message, MaterialTheme.colorScheme.error)
                is RestaurantUiState.Loaded -> {
                    // onOpen gets a provider code and a chain URL that may be null, and passes
                    // both with the composition's context to LinkoutHelper.
                    LoadedDetail(
                        loaded = s,
                        isHe = isHe,
                        onOpen = { provider, chainUrl ->
                            LinkoutHelper.open(ctx, provider, chainUrl)
                        },
                    )
                }
            }
        }
    }
}

@Composable
private fun CenterSpinner() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

@Composable
private fun CenterText(text: String, color: Color = MaterialTheme.colorScheme.onSurface) {
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Text(text, color = color)
    }
}

@Composable
private fun LoadedDetail(
    loaded: RestaurantUiState.Loaded,
    isHe: Boolean,
    onOpen: (String, String?) -> Unit,
) {
    val r = loaded.result
    val compare = loaded.compare
    // Providers that list items for this restaurant or appear in any compared row
    val perProviderProviders = remember(compare) {
        // The order is fixed, so selector indices stay stable. For example, if WOLT has itemCount
        // 0 and no row prices WOLT but TENBIS has itemCount 5, the result starts with TENBIS.
        listOf("WOLT", "TENBIS", "MISHLOHA")
            .filter { prov ->
                val per = compare.perProvider[prov]
                (per?.itemCount ?: 0) > 0 || compare.rows.any { it.prices.containsKey(prov) }
            }
    }
    // This is an index into perProviderProviders, not a provider code, and it survives
    // configuration changes. It defaults to 0, the first provider kept.
    var selectedIdx by rememberSaveable { mutableStateOf(0) }
    // getOrNull gives null when the list is empty or the saved index is past its end, and null
    // hides the unmatched section below.
    val detailProvider = perProviderProviders.getOrNull(selectedIdx)

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The items follow this order: header, provider buttons, selector, footer note, comparison
        // rows, then unmatched items.
        item { HeaderBlock(r, isHe) }

        item { providerButtons(r, isHe, onOpen) }

        // The selector appears only when at least one provider passed the filter.
        if (perProviderProviders.isNotEmpty()) {
            item {
                ProviderSelectorRow(
                    providers = perProviderProviders,
                    selectedIdx = selectedIdx,
                    isHe = isHe,
                    onSelect = { selectedIdx = it },
                )
            }
        }

        item { footerNote(isHe) }

        if (compare.rows.isEmpty()) {
            item { emptyState(isHe) }
        } else {
            // Lazy list keys must be unique among rows, so each row is keyed by its index: rows
            // may share a title and prices.
            itemsIndexed(compare.rows, key = { index, _ -> index }) { _, row ->
                MenuCompareRowCard(row, isHe)
            }
        }

        // The unmatched section follows the selected provider, so tapping a pill in the selector
        // swaps this section's contents.
        if (detailProvider != null) {
            // An absent key in unmatched becomes an empty list, which skips the header as well.
            val list = compare.unmatched[detailProvider].orEmpty()
            if (list.isNotEmpty()) {
                item {
                    UnmatchedHeader(detailProvider, isHe)
                }
                // At most the first 20 unmatched entries are shown; these items have no keys, so
                // they are tracked by position.
                items(list.take(20)) { entry ->
                    UnmatchedItemCard(entry)
                }
            }
        }
    }
}

@Composable
private fun HeaderBlock(r: RecommendationResultDto, isHe: Boolean) {
    val ec = LocalValdarexColors.current
    Box(
        Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .clip(RoundedCornerShape(16.dp)),
    ) {
        // A null or blank photoUrl falls back to a gradient, so the 16:9 header box keeps its size
        // either way.
        if (!r.photoUrl.isNullOrBlank()) {
            AsyncImage(
                model = r.photoUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            // The gradient uses the theme primary color at two alphas, giving a placeholder
            // without any image request.
            val pc = MaterialTheme.colorScheme.primary
            Box(
                Modifier
                    .fillMaxSize()
                    .background(
                        Brush.linearGradient(
                            listOf(pc.copy(alpha = 0.85f), pc.copy(alpha = 0.55f)),
                        ),
                    ),
            )
        }
        // openNow is nullable: null shows no badge, true shows the open text on scoreHigh, and
        // false shows the closed text on scoreLow.
        r.openNow?.let { open ->
            Surface(
                modifier = Modifier.align(Alignment.TopStart).padding(12.dp),
                shape = RoundedCornerShape(50),
                color = if (open) ec.scoreHigh else ec.scoreLow,
            ) {
                Text(
                    if (open) (if (isHe) "פתוח כעת" else "Open now") else (if (isHe) "סגור עכשיו" else "Closed"),
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                    color = Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
    Spacer(Modifier.height(8.dp))
    Text(r.restaurantName, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.onSurface)
    // The address line is left out when it is null or blank.
    if (!r.address.isNullOrBlank()) {
        Text(r.address, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
    }
    // The hours card appears only when there is at least one description, and each string is shown
    // as given, one per line.
    if (r.weekdayDescriptions.isNotEmpty()) {
        Spacer(Modifier.height(10.dp))
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.surface,
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
        ) {
            Column(Modifier.padding(12.dp)) {
                Text(
                    if (isHe) "שעות פתיחה" else "Opening hours",
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(6.dp))
                r.weekdayDescriptions.forEach { line ->
                    Text(line, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurface, modifier = Modifier.padding(vertical = 2.dp))
                }
            }
        }
    }
}

@Composable
private fun MenuCompareRowCard(row: MenuCompareRowDto, isHe: Boolean) {
    val ec = LocalValdarexColors.current
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(
                row.anchorTitle,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(8.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // This matches the provider order used for the selector, so price tiles line up
                // across cards. Each tile takes weight 1f, so the three share the width equally.
                val order = listOf("WOLT", "TENBIS", "MISHLOHA")
                order.forEach { prov ->
                    val raw = row.prices[prov]
                    val brand = providerBrand(prov)
                    // Matching is case-insensitive and needs a price. For example,
                    // cheapestProvider "wolt" with prices["WOLT"] = 32 highlights the WOLT tile,
                    // while a cheapest provider with no price gets no highlight.
                    val isCheap = row.cheapestProvider.equals(prov, ignoreCase = true) && raw != null
                    // Color precedence is cheapest highlight, then the provider's brand color when
                    // priced, then a neutral surface for a missing price.
                    val bg = when {
                        isCheap -> ec.cheapestBg
                        raw != null -> brand.background
                        else -> MaterialTheme.colorScheme.surfaceVariant
                    }
                    val fg = when {
                        isCheap -> ec.cheapestText
                        raw != null -> brand.text
                        else -> MaterialTheme.colorScheme.onSurfaceVariant
                    }
                    Surface(
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp),
                        color = bg,
                    ) {
                        Column(Modifier.padding(8.dp)) {
                            // The provider label always uses the brand text color; only the price
                            // text below switches to the cheapest color.
                            Text(
                                if (isHe) brand.labelHe else brand.labelEn,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                color = brand.text,
                            )
                            Spacer(Modifier.height(2.dp))
                            Text(
                                raw?.let { if (isHe) "$it ₪" else "₪$it" } ?: "—",
                                fontSize = 13.sp,
                                fontWeight = FontWeight.ExtraBold,
                                color = fg,
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun providerButtons(r: RecommendationResultDto, isHe: Boolean, onOpen: (String, String?) -> Unit) {
    // This delegates to the shared ProviderRow, passing the restaurant's offers, name and address,
    // and the same onOpen callback used for link-outs.
    ProviderRow(r.offers, isHe, onOpen, restaurantName = r.restaurantName, address = r.address)
}

@Composable
private fun ProviderSelectorRow(providers: List<String>, selectedIdx: Int, isHe: Boolean, onSelect: (Int) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        providers.forEachIndexed { i, prov ->
            val brand = providerBrand(prov)
            // Each pill reports its own index, and onSelect writes that index into the saved state
            // in LoadedDetail, which recomposes the unmatched section.
            CuisinePill(if (isHe) brand.labelHe else brand.labelEn, selected = i == selectedIdx, onClick = { onSelect(i) })
        }
    }
}

@Composable
private fun footerNote(isHe: Boolean) {
    // The footer note sits above the comparison rows and says that prices come from each provider.
    Text(
        if (isHe) "המחירים כפי שמופיעים אצל כל ספק ועשויים להשתנות." else "Prices as listed by each provider; they may change.",
        fontSize = 11.sp,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun emptyState(isHe: Boolean) {
    Text(
        if (isHe) "אין עדיין השוואת תפריטים למסעדה הזו." else "No menu comparison for this restaurant yet.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun UnmatchedHeader(provider: String, isHe: Boolean) {
    val brand = providerBrand(provider)
    // The heading names the selected provider through its brand label, so it matches the selector
    // pill's text.
    Text(
        if (isHe) "רק ב־${brand.labelHe}" else "Only on ${brand.labelEn}",
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun UnmatchedItemCard(entry: MenuItemDetailDto) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(entry.title, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            // Unmatched items carry priceCents formatted by formatIls, unlike the comparison
            // tiles, which show their price value as it stands.
            Text(formatIls(entry.priceCents), fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
            // The description line appears only when it is not null or blank, so entries without
            // one render as title and price.
            if (!entry.description.isNullOrBlank()) {
                Text(entry.description, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
