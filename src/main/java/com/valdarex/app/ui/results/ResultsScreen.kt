/*
 * Shows search results for a prompt and address. It gets or creates a ResultsViewModel for those
 * arguments, asks it to load, and renders its Loading, Error or Loaded state beneath a row of
 * cuisine pills. Text switches between Hebrew and English according to the session store's
 * language. A top-bar action opens a bottom sheet where FilterSheet edits the dietary tags held by
 * the model and the budget and delivery limits written to the session store. Releasing either
 * slider reruns the model's search, while Apply only closes the sheet.
 */
package com.valdarex.app.ui.results

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.valdarex.app.ValdarexApp
import com.valdarex.app.ui.components.defaultQuickPicks
import kotlinx.coroutines.launch

/**
 * Collects the model's flows into Compose state and keeps the sheet's open flag. It passes the
 * model and several State objects down to the pill, result-item and filter builders, which read
 * them there.
 */
@Composable
fun ResultsScreen(
    prompt: String,
    address: String,
    onBack: () -> Unit,
    onOpenDetail: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The cast requires ValdarexApp to be the application class and throws otherwise; keying on
    // context repeats the lookup only when the context changes.
    val app = remember(context) { context.applicationContext as ValdarexApp }
    // The factory is used only when no ResultsViewModel exists yet for the current
    // ViewModelStoreOwner. Otherwise the existing instance is returned as is, with the prompt and
    // address it was first built with.
    val model: ResultsViewModel = viewModel(
        factory = ResultsViewModel.factory(app, prompt, address),
    )
    val state by model.state.collectAsState()
    // These two are kept as State objects rather than delegated values and handed to the item
    // builders, which read them.
    val activeCuisine = model.activeCuisine.collectAsState()
    val dishMatches = model.dishMatches.collectAsState()
    val chipPrompt by model.prompt.collectAsState()
    // Until the store emits, the initial "he" renders the screen in Hebrew; any value other than
    // "he" selects English.
    val language by app.sessionStore.language.collectAsState(initial = "he")
    val isHe = language == "he"
    // rememberSaveable keeps the sheet open across configuration changes such as rotation.
    var filterSheetOpen by rememberSaveable { mutableStateOf(false) }
    // Remembered outside the when, so the same scroll position is handed to the LazyColumn
    // whenever Loaded content with results is shown.
    val listState = rememberLazyListState()
    // Show a divider under the quick picks once the list is scrolled.
    val listScrolled =
        listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 8

    // Runs on first composition and again only when prompt or address changes; recomposing with
    // the same values does not reload.
    LaunchedEffect(prompt, address) {
        model.load()
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            ResultsTopBar(
                chipPrompt = chipPrompt,
                isHe = isHe,
                onBack = onBack,
                onOpenFilters = { filterSheetOpen = true },
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Column(
            Modifier
                .padding(padding)
                .fillMaxSize(),
        ) {
            LazyRow(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surfaceContainer),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Lazy keys must be unique within the row, so two quick picks sharing a key would
                // throw. CuisinePillItem returns a function that is invoked here with the item
                // scope and index.
                items(defaultQuickPicks.size, key = { defaultQuickPicks[it].key }) { index ->
                    CuisinePillItem(defaultQuickPicks, isHe, model, activeCuisine)(this, index)
                }
            }
            // The scroll offset is in pixels: at item 0, an offset of 5 keeps the divider hidden
            // and an offset of 9 shows it.
            if (listScrolled) {
                HorizontalDivider(
                    thickness = 1.dp,
                    color = MaterialTheme.colorScheme.outlineVariant,
                )
            }

            // Binding state to current lets the Error and Loaded branches smart-cast and read
            // message and results.
            when (val current = state) {
                ResultsUiState.Loading -> {
                    Box(
                        Modifier
                            .fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator()
                    }
                }
                is ResultsUiState.Error -> {
                    Box(
                        Modifier
                            .fillMaxSize()
                            .padding(24.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = current.message,
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                }
                is ResultsUiState.Loaded -> {
                    // A Loaded state with an empty list gets its own message instead of an empty
                    // LazyColumn.
                    if (current.results.isEmpty()) {
                        Box(
                            Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = if (isHe) {
                                    "אין תוצאות — נסו חיפוש אחר."
                                } else {
                                    "No results — try a different search."
                                },
                            )
                        }
                    } else {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            state = listState,
                            contentPadding = PaddingValues(
                                start = 14.dp,
                                top = 10.dp,
                                end = 14.dp,
                                bottom = 24.dp,
                            ),
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                        ) {
                            // Keying by result id lets the list track items when results change or
                            // reorder; the ids must be unique or the list throws.
                            items(current.results.size, key = { current.results[it].id }) { index ->
                                ResultsItemContent(current.results, model, isHe, onOpenDetail, context, dishMatches)(this, index)
                            }
                        }
                    }
                }
            }
        }

        if (filterSheetOpen) {
            // Created inside the if, so each opening starts with a fresh sheet state.
            // skipPartiallyExpanded leaves only the expanded and hidden positions.
            val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            val scope = rememberCoroutineScope()
            ModalBottomSheet(
                onDismissRequest = { filterSheetOpen = false },
                sheetState = sheetState,
            ) {
                FilterSheet(
                    model = model,
                    app = app,
                    isHe = isHe,
                    onApply = {
                        scope.launch {
                            // hide suspends until the slide-out animation ends. Clearing the flag
                            // first would remove the sheet from composition with no animation. A
                            // swipe or scrim tap goes through onDismissRequest instead and only
                            // clears the flag.
                            sheetState.hide()
                            filterSheetOpen = false
                        }
                    },
                )
            }
        }
    }
}

/**
 * Wraps chipPrompt in rememberUpdatedState, so the title receives a State that always holds the
 * latest prompt. isHe reaches the back and filter icons for their language.
 */
@Composable
private fun ResultsTopBar(chipPrompt: String, isHe: Boolean, onBack: () -> Unit, onOpenFilters: () -> Unit) {
    TopAppBar(
        title = { ResultsPromptText(rememberUpdatedState(chipPrompt), isHe) },
        navigationIcon = { BackButton(onBack, isHe) },
        actions = { IconButton(onClick = onOpenFilters) { FilterIcon(isHe) } },
    )
}

/**
 * Dietary selections live in the model, while the budget and delivery limits are read from and
 * written to the session store. Each slider writes on every change and triggers model.search once
 * per release, so the Apply button only closes the sheet.
 */
@Composable
internal fun FilterSheet(
    model: ResultsViewModel,
    app: ValdarexApp,
    isHe: Boolean,
    onApply: () -> Unit,
) {
    val dietary = model.dietary.collectAsState()
    // Both limits start as null until the store emits, and the defaults below are shown meanwhile.
    val budgetCents by app.sessionStore.budgetMaxCents.collectAsState(initial = null)
    val maxDelivery by app.sessionStore.maxDeliveryMinutes.collectAsState(initial = null)
    val scope = rememberCoroutineScope()
    // The codes are the same in both languages and serve as lazy keys; only the labels change.
    val dietaryOptions: List<Pair<String, String>> = if (isHe) {
        listOf(
            "VEGETARIAN" to "צמחוני",
            "VEGAN" to "טבעוני",
            "GLUTEN_FREE" to "ללא גלוטן",
            "KOSHER" to "כשר",
            "DAIRY_FREE" to "ללא חלב",
        )
    } else {
        listOf(
            "VEGETARIAN" to "Vegetarian",
            "VEGAN" to "Vegan",
            "GLUTEN_FREE" to "Gluten-free",
            "KOSHER" to "Kosher",
            "DAIRY_FREE" to "Dairy-free",
        )
    }
    Column(
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = if (isHe) "סינון" else "Filters",
            fontSize = 20.sp,
            fontWeight = FontWeight.ExtraBold,
        )
        Spacer(Modifier.height(12.dp))
        Text(
            text = if (isHe) "מגבלות תזונה" else "Dietary",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(6.dp))
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(dietaryOptions.size, key = { dietaryOptions[it].first }) { index ->
                DietaryFilterPill(dietaryOptions, model, dietary, index)
            }
        }
        Spacer(Modifier.height(16.dp))
        // Integer division turns cents into whole shekels: 12050 becomes 120. A null budget falls
        // back to 12000, which also shows 120.
        val budgetDisplay = ((budgetCents ?: 12000) / 100)
        Text(
            text = (if (isHe) "תקציב מקסימלי: ₪" else "Max budget: ₪") + budgetDisplay,
            fontWeight = FontWeight.SemiBold,
        )
        // 26 steps over 30..300 make 27 intervals of 10, so the thumb snaps to 30, 40, … 300. The
        // value is read back from the store, so the thumb moves only after the store emits the
        // written value.
        Slider(
            value = budgetDisplay.toFloat(),
            onValueChange = { v ->
                scope.launch {
                    // Each drag event launches its own write on the sheet's coroutine scope, which
                    // is cancelled if the sheet leaves composition.
                    BudgetMaxCentsUpdate(app, v)()
                }
            },
            valueRange = 30f..300f,
            steps = 26,
            onValueChangeFinished = { model.search() },
        )
        Spacer(Modifier.height(8.dp))
        // A null limit falls back to 60 minutes.
        val deliveryDisplay = (maxDelivery ?: 60)
        Text(
            text = if (isHe) {
                "זמן משלוח מקסימלי: $deliveryDisplay דק׳"
            } else {
                "Max delivery: $deliveryDisplay min"
            },
            fontWeight = FontWeight.SemiBold,
        )
        // 20 steps over 15..120 make 21 intervals of 5, so the thumb snaps to 15, 20, … 120. Like
        // the budget slider, it writes on each change and searches once released.
        Slider(
            value = deliveryDisplay.toFloat(),
            onValueChange = { v ->
                scope.launch { MaxDeliveryMinutesUpdate(app, v)() }
            },
            valueRange = 15f..120f,
            steps = 20,
            onValueChangeFinished = { model.search() },
        )
        Spacer(Modifier.height(8.dp))
        // RoundedCornerShape(50) is a percentage, which gives the button fully rounded pill ends.
        Button(
            onClick = onApply,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(50),
        ) {
            Text(if (isHe) "החל" else "Apply", fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(8.dp))
    }
}
