/*
 * Renders a scrollable preferences form whose values come from flows on the application's
 * sessionStore, while every edit goes through SettingsViewModel instead of writing the store
 * directly. Each control reads one collected value and calls one view-model setter, so what is
 * shown changes only when the store's flow emits again. The language value picks the label text
 * and the back arrow. A save status string from the view model appears at the bottom.
 */
package com.valdarex.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.valdarex.app.ValdarexApp
import com.valdarex.app.ui.components.defaultQuickPicks
import kotlin.math.roundToInt

/**
 * onBack is called by the top bar's navigation button; modifier is applied to the Scaffold, not to
 * the inner Column.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(onBack: () -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Throws ClassCastException if the application class is not ValdarexApp. Keyed on context,
    // so the cast runs again only when the context changes.
    val app = remember(context) { context.applicationContext as ValdarexApp }
    // viewModel() scopes the instance to the current ViewModelStoreOwner, so the factory built
    // from app is used only when that owner has no SettingsViewModel yet.
    val vm: SettingsViewModel = viewModel(factory = SettingsViewModel.factory(app))

    // The initial values are shown until each flow first emits: Hebrew, no cuisines or dietary
    // tags, no budget or delivery limit, "EITHER" mode and spicy level 2.
    val language by app.sessionStore.language.collectAsState(initial = "he")
    val cuisines by app.sessionStore.cuisines.collectAsState(initial = emptySet())
    val dietary by app.sessionStore.dietary.collectAsState(initial = emptySet())
    val budgetMaxCents by app.sessionStore.budgetMaxCents.collectAsState(initial = null)
    val maxDeliveryMinutes by app.sessionStore.maxDeliveryMinutes.collectAsState(initial = null)
    val deliveryMode by app.sessionStore.deliveryMode.collectAsState(initial = "EITHER")
    val spicyLevel by app.sessionStore.spicyLevel.collectAsState(initial = 2)
    // collectAsState() with no initial value is only available on a StateFlow, so vm.saveStatus is
    // one and its current value is shown at once.
    val saveStatus by vm.saveStatus.collectAsState()

    // Any language value other than "he", such as "en" or an unknown code, falls back to English
    // labels.
    val isHe = language == "he"

    Scaffold(
        modifier = modifier.fillMaxSize(),
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        if (isHe) "העדפות" else "Settings",
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.ExtraBold,
                        maxLines = 1,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // Picks ArrowForward for Hebrew and ArrowBack otherwise. AutoMirrored
                        // icons are also flipped by the layout direction, so the arrow that is
                        // drawn depends on both.
                        Icon(
                            if (isHe) Icons.AutoMirrored.Filled.ArrowForward
                            else Icons.AutoMirrored.Filled.ArrowBack,
                            if (isHe) "חזור" else "Back",
                            tint = MaterialTheme.colorScheme.onSurface,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            SectionTitle(if (isHe) "שפה" else "Language")
            // itemShape(index, 2) gives each button its outer rounded edge. Selection is derived
            // from language, so a stored value other than "he" or "en" leaves neither button
            // selected.
            SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                SegmentedButton(
                    selected = language == "he", onClick = { vm.setLanguage("he") },
                    shape = SegmentedButtonDefaults.itemShape(0, 2),
                ) { Text("עברית") }
                SegmentedButton(
                    selected = language == "en", onClick = { vm.setLanguage("en") },
                    shape = SegmentedButtonDefaults.itemShape(1, 2),
                ) { Text("English") }
            }

            SectionTitle(if (isHe) "מטבחים שאני אוהב" else "Favorite cuisines")
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Lazy items need unique keys, so the keys in defaultQuickPicks must be distinct.
                // A stored cuisine that is not in defaultQuickPicks gets no chip and can't be
                // toggled off here.
                items(defaultQuickPicks, key = { it.key }) { p ->
                    FilterChip(
                        selected = p.key in cuisines,
                        onClick = { vm.toggleCuisine(p.key) },
                        label = { Text(if (isHe) p.labelHe else p.labelEn) },
                    )
                }
            }

            SectionTitle(if (isHe) "מגבלות תזונה" else "Dietary")
            // Only the labels depend on language. The ids in first position are what toggleDietary
            // receives and what dietary membership is checked against, so both lists must use the
            // same ids.
            val dietaryOpts = if (isHe) listOf(
                "VEGETARIAN" to "צמחוני", "VEGAN" to "טבעוני",
                "GLUTEN_FREE" to "ללא גלוטן", "KOSHER" to "כשר", "DAIRY_FREE" to "ללא חלב",
            ) else listOf(
                "VEGETARIAN" to "Vegetarian", "VEGAN" to "Vegan",
                "GLUTEN_FREE" to "Gluten-free", "KOSHER" to "Kosher", "DAIRY_FREE" to "Dairy-free",
            )
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(dietaryOpts, key = { it.first }) { (id, label) ->
                    FilterChip(
                        selected = id in dietary,
                        onClick = { vm.toggleDietary(id) },
                        label = { Text(label) },
                    )
                }
            }

            // A null budget shows as 12000 cents, which is ₪120. Integer division drops the
            // agorot, so 12345 shows as ₪123. The slider works in whole shekels: 30..300 with 26
            // steps gives 28 stops 10 apart. roundToInt then ×100 stores, e.g., 40 as 4000 cents.
            val budgetDisplay = budgetMaxCents ?: 12000
            SectionTitle("${if (isHe) "תקציב מקסימלי: ₪" else "Max budget: ₪"}${budgetDisplay / 100}")
            Slider(
                value = (budgetDisplay / 100).toFloat(),
                onValueChange = { vm.setBudgetMaxCents(it.roundToInt() * 100) },
                valueRange = 30f..300f, steps = 26,
            )

            // A null value shows as 60 minutes. 15..120 with 20 steps gives 22 stops 5 minutes
            // apart (15, 20, …, 120), and each is stored as a whole number of minutes.
            val deliveryDisplay = maxDeliveryMinutes ?: 60
            SectionTitle(if (isHe) "זמן משלוח מקסימלי: $deliveryDisplay דק׳" else "Max delivery: $deliveryDisplay min")
            Slider(
                value = deliveryDisplay.toFloat(),
                onValueChange = { vm.setMaxDeliveryMinutes(it.roundToInt()) },
                valueRange = 15f..120f, steps = 20,
            )

            SectionTitle(if (isHe) "סוג הזמנה" else "Delivery mode")
            SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                // d and keys are paired by index, so their orders must stay aligned. The count of
                // 3 passed to itemShape must equal keys.size.
                val d = if (isHe) listOf("משלוח", "איסוף", "משלוח+איסוף") else listOf("Delivery", "Pickup", "Both")
                val keys = listOf("DELIVERY", "PICKUP", "EITHER")
                keys.forEachIndexed { i, k ->
                    SegmentedButton(
                        selected = deliveryMode == k,
                        onClick = { vm.setDeliveryMode(k) },
                        shape = SegmentedButtonDefaults.itemShape(i, 3),
                    ) { Text(d[i]) }
                }
            }

            // 0..5 with 4 steps gives 6 stops, one per integer, so roundToInt always passes 0
            // through 5.
            SectionTitle("${if (isHe) "רמת חריפות: " else "Spicy level: "}$spicyLevel")
            Slider(
                value = spicyLevel.toFloat(),
                onValueChange = { vm.setSpicyLevel(it.roundToInt()) },
                valueRange = 0f..5f, steps = 4,
            )

            // saveStatus is a delegated property, which the compiler can't smart-cast, hence the
            // !!. Blank text shows nothing. "saved" maps to a localized check mark and any other
            // text is shown verbatim.
            if (saveStatus != null && saveStatus!!.isNotBlank()) {
                Text(
                    if (saveStatus == "saved") (if (isHe) "✓ נשמר" else "✓ Saved") else saveStatus!!,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                )
            }
            // Adds room below the last item on top of the Column's 20dp item spacing.
            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * Bold 16sp heading in the onSurface color, placed above each control group.
 */
@Composable
private fun SectionTitle(s: String) {
    Text(
        s, color = MaterialTheme.colorScheme.onSurface,
        fontSize = 16.sp, fontWeight = FontWeight.ExtraBold,
    )
}
