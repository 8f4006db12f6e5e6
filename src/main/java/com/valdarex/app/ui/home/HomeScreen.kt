/*
 * Renders the home screen, which collects a food prompt and a delivery address and hands them to
 * onSearch. HomeScreen merges two sources of state: session-store flows (language, user name, last
 * address) and HomeViewModel flows (selected cuisines, address suggestions, resolved location).
 * Prompt and address live in saveable local state. The address is pre-filled from the store only
 * while it is blank, and a resolved current location overwrites it and is persisted. The stateless
 * SearchCard, HeroHeadline and QuickPickRail composables only render what they are given and
 * report user actions back through lambdas.
 */
package com.valdarex.app.ui.home

import android.Manifest
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.saveable.rememberSaveable
import com.valdarex.app.ValdarexApp
import com.valdarex.app.data.AutocompleteSuggestionDto
import com.valdarex.app.data.LastOrderHintDto
import com.valdarex.app.ui.components.defaultQuickPicks
import com.valdarex.app.ui.theme.Ink2
import com.valdarex.app.ui.theme.LocalValdarexColors
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Home screen: hero headline, search card and quick-pick rail.


@Composable
fun HomeScreen(
    onSearch: (prompt: String, address: String) -> Unit,
    onOpenSettings: () -> Unit,
    onOpenOrders: () -> Unit,
    onOpenSignIn: () -> Unit,
    onOpenAbout: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The context serves three uses: permission checks, toasts, and the key for looking up the
    // application object.
    val context = LocalContext.current
    // Assumes the application class is ValdarexApp; any other Application fails the cast. Keyed
    // on context, so it is looked up once per context.
    val app = remember(context) { context.applicationContext as ValdarexApp }
    // The ViewModel is scoped to the current ViewModelStoreOwner, so it survives recomposition.
    // The factory receives the app so the model can reach the app's shared services.
    val model: HomeViewModel = viewModel(factory = HomeViewModel.factory(app))

    // Until the store emits, the screen renders in Hebrew. isHe is true only for exactly "he"; any
    // other stored value shows English.
    val language by app.sessionStore.language.collectAsState(initial = "he")
    val userName by app.sessionStore.userName.collectAsState(initial = null)
    val isHe = language == "he"
    // The initial value is an empty string, and orEmpty also maps a stored null to "", so
    // storedAddress is never null.
    val storedAddress = app.sessionStore.lastAddress.collectAsState(initial = "").value.orEmpty()
    val selectedCuisines by model.selectedCuisines.collectAsState()
    val suggestions by model.suggestions.collectAsState()
    val resolvedAddress by model.resolvedAddress.collectAsState()
    // This scope is tied to HomeScreen's place in the composition, and coroutines launched from it
    // are cancelled when the screen leaves it.
    val coroutineScope = rememberCoroutineScope()

    // rememberSaveable keeps the typed prompt across configuration changes and saved-state
    // restoration.
    var prompt by rememberSaveable { mutableStateOf("") }
    // The MutableState object itself is kept so saveNonBlankAddress can read the current value
    // inside its coroutine, while the address delegate below is used everywhere else.
    val addressState = rememberSaveable { mutableStateOf("") }
    var address by addressState
    // This is passed as a MutableState so TopAppBarActions can both read and toggle the overflow
    // menu.
    val menuOpen = rememberSaveable { mutableStateOf(false) }

    // Pre-fill from the persisted last address.
    LaunchedEffect(storedAddress) {
        // The store fills the field only while it is blank, so a later emission never overwrites
        // what the user typed. For example, if the field holds "A" and the store emits "B", "A"
        // stays.
        if (address.isBlank() && storedAddress.isNotBlank()) address = storedAddress
    }
    // Adopt a resolved current-location address and persist it.
    LaunchedEffect(resolvedAddress) {
        // The value is copied to a local so the null and blank check smart-casts; a delegated
        // property cannot be smart-cast.
        val resolved = resolvedAddress
        if (!resolved.isNullOrBlank()) {
            // Unlike the stored address, a resolved location replaces whatever is in the field,
            // then becomes the new persisted last address.
            address = resolved
            app.sessionStore.setLastAddress(resolved)
        }
    }

    // Location permission launcher: any granted permission triggers the lookup.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        val granted = result.values.any { it }
        // Any single grant is enough: granting only coarse location still starts the lookup.
        if (granted) {
            // This makes the same lookup as the already-granted path in onUseLocation, writing the
            // display address straight into the field.
            model.useCurrentLocation { displayAddress -> address = displayAddress }
            // Else: silently no-op — nothing recoverable to do.
        }
    }

    // The scaffold padding is applied before verticalScroll, so scrolling content stays below the
    // top bar. Horizontal padding is applied after it, so it applies to the scrolled content.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { ComposableSingletonsHomeScreen.brandLogo() },
                actions = {
                    TopAppBarActions(
                        coroutineScope, app, isHe, onOpenSignIn, menuOpen, onOpenOrders, onOpenSettings, onOpenAbout
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background
                )
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
        ) {
            // Hero text block.
            HeroHeadline(
                isHe = isHe,
                signedInName = userName
            )

            // Typing in the address field feeds model.queryChanged to drive the suggestions.
            // Tapping a suggestion fills the field, passes an empty query, and saves that address
            // in the background.
            Spacer(Modifier.height(24.dp))

            // Search card: prompt + address + submit row.
            SearchCard(
                prompt = prompt,
                onPromptChange = { prompt = it },
                address = address,
                onAddressChange = { value ->
                    address = value
                    model.queryChanged(value)
                },
                suggestions = suggestions,
                onSuggestionTap = { description ->
                    address = description
                    model.queryChanged("")
                    coroutineScope.launch { saveSuggestionAddress(app, description) }
                },
                onUseLocation = {
                    val hasFine = ContextCompat.checkSelfPermission(
                        context, Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                    val hasCoarse = ContextCompat.checkSelfPermission(
                        context, Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                    if (hasFine || hasCoarse) {
                        // When either location permission is already held, the lookup runs
                        // immediately with no prompt. The resolvedAddress effect above may also
                        // set the field and persist it.
                        model.useCurrentLocation { displayAddress -> address = displayAddress }
                    } else {
                        // Both permissions are requested together, and the outcome is handled by
                        // permissionLauncher's callback above.
                        permissionLauncher.launch(
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                            )
                        )
                    }
                },
                onSubmit = {
                    // A blank address keeps the stored one.
                    coroutineScope.launch { saveNonBlankAddress(app, addressState) }
                    onSearch(prompt, address)
                },
                onPickForMe = {
                    // On the main thread, which the toast needs, whatever the composition's dispatcher.
                    coroutineScope.launch(Dispatchers.Main) {
                        // pickForMe suspends until a pick is available. A null result ends the
                        // coroutine with no toast, no stored hint and no navigation.
                        val pick = model.pickForMe(prompt)
                        if (pick != null) {
                            // The hint records the picked restaurant name with the current time as
                            // an ISO-8601 instant string from Instant.toString.
                            app.sessionStore.setLastOrderHint(
                                LastOrderHintDto(
                                    restaurantName = pick.restaurantName,
                                    orderedAt = Instant.now().toString()
                                )
                            )
                            // The toast text is chosen by language, and both variants embed the
                            // picked restaurant name.
                            Toast.makeText(
                                context,
                                if (isHe) "חפשנו ב-${pick.restaurantName}" else "You—Pick: ${pick.restaurantName}",
                                Toast.LENGTH_LONG
                            ).show()
                            // Navigation uses the pick's own query instead of the typed prompt.
                            // Unlike onSubmit, this path does not persist the address.
                            onSearch(pick.query, address)
                        }
                        // Else: silent no-op.
                    }
                },
                isHe = isHe
            )

            Spacer(Modifier.height(18.dp))

            // Quick-pick cuisine rail.
            QuickPickRail(
                selected = selectedCuisines,
                isHe = isHe,
                onPick = { request -> model.quickPickPrompt(request) { newPrompt -> prompt = newPrompt } }
            )

            // The tall spacer adds extra scroll room after the rail.
            Spacer(Modifier.height(100.dp))
        }
    }
}

// ─── Hero headline ────────────────────────────────────────────────────────────

@Composable
internal fun HeroHeadline(isHe: Boolean, signedInName: String?) {
    // Greeting or tagline, an accent underline and a subtitle.
    Column(modifier = Modifier.fillMaxWidth()) {
        // A non-null, non-blank name gets a personal greeting; null or blank falls back to the
        // tagline.
        Text(
            text = if (!signedInName.isNullOrBlank()) {
                if (isHe) "שלום, $signedInName" else "Hi, $signedInName"
            } else {
                if (isHe) "כל משלוחי האוכל במקום אחד" else "Every delivery, side by side"
            },
            style = MaterialTheme.typography.displayMedium,
            color = MaterialTheme.colorScheme.onSurface
        )
        Spacer(Modifier.height(8.dp))
        // The bar is 64 by 4 dp with a 2 dp corner radius, half its height, so both ends are fully
        // rounded.
        Box(
            modifier = Modifier
                .size(width = 64.dp, height = 4.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(LocalValdarexColors.current.brandOrange)
        )
        Spacer(Modifier.height(10.dp))
        // The subtitle is a fixed string per language naming the compared delivery services.
        Text(
            text = if (isHe)
                "השוו מחירים בין Wolt, 10ביס ומשלוחה — לא צריך לפתוח שלוש אפליקציות."
            else
                "Compare prices across Wolt, 10bis and Mishloha — no app-hopping.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

// ─── Search card ──────────────────────────────────────────────────────────────

@Composable
internal fun SearchCard(
    prompt: String,
    onPromptChange: (String) -> Unit,
    address: String,
    onAddressChange: (String) -> Unit,
    suggestions: List<AutocompleteSuggestionDto>,
    onSuggestionTap: (String) -> Unit,
    onUseLocation: () -> Unit,
    onSubmit: () -> Unit,
    onPickForMe: () -> Unit,
    isHe: Boolean
) {
    // The card is drawn with a 22 dp corner radius, a 1 dp outline-variant border and a small
    // shadow to set it apart from the background.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        color = MaterialTheme.colorScheme.surfaceContainer,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
        shadowElevation = 2.dp
    ) {
        // spacedBy(12.dp) puts equal gaps between the prompt field, the address field, the
        // optional suggestion panel and the button row.
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedTextField(
                value = prompt,
                onValueChange = onPromptChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(if (isHe) "חיפוש" else "Search") },
                placeholder = {
                    Text(
                        if (isHe)
                            "מה בא לכם? למשל, פיצה, ברגר, או ברחבי העולם"
                        else
                            "What are you craving? E.g., pizza, burgers, or anything nearby"
                    )
                },
                leadingIcon = { ComposableSingletonsHomeScreen.searchIcon() },
                singleLine = true
            )
            // The address field may wrap to two lines, so long addresses stay readable instead of
            // scrolling sideways.
            OutlinedTextField(
                value = address,
                onValueChange = onAddressChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(if (isHe) "כתובת למשלוח" else "Delivery address") },
                placeholder = { Text(if (isHe) "כתובת" else "Address") },
                leadingIcon = {
                    Icon(Icons.Default.Place, contentDescription = null)
                },
                trailingIcon = {
                    // Current-location button inside the address field.
                    IconButton(onClick = onUseLocation) {
                        // The icon only triggers onUseLocation. Whether permission is checked or
                        // requested is decided by the caller's lambda.
                        Icon(
                            AppIcons.MyLocation,
                            contentDescription = if (isHe) "מיקום נוכחי" else "Use current location",
                            modifier = Modifier.size(20.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                    }
                },
                singleLine = false,
                maxLines = 2
            )

            // The suggestion panel is composed only when the list is non-empty, so an empty list
            // removes it from the layout entirely.
            if (suggestions.isNotEmpty()) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    color = MaterialTheme.colorScheme.surfaceContainerHigh
                ) {
                    // Only the tapped suggestion's description string is passed upward, and the
                    // caller uses it as the new address.
                    SuggestionList(
                        suggestions = suggestions,
                        onTap = { description -> onSuggestionTap(description) }
                    )
                }
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the search button all the row width left after the text button.
                // RoundedCornerShape(50) is a percentage, so the button is pill-shaped.
                Button(
                    onClick = onSubmit,
                    modifier = Modifier
                        .weight(1f)
                        .height(52.dp),
                    shape = RoundedCornerShape(50),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary
                    )
                ) {
                    Text(
                        if (isHe) "חפשו אצל שלושת המרכלים" else "Search across the three",
                        fontWeight = FontWeight.Bold
                    )
                }
                // The fixed 52 dp height matches the search button, so both line up in the row.
                TextButton(
                    onClick = onPickForMe,
                    modifier = Modifier.height(52.dp)
                ) {
                    Text(if (isHe) "בחר בשבילי" else "Pick for me")
                }
            }
        }
    }
}

// ─── Quick-pick rail ──────────────────────────────────────────────────────────

@Composable
internal fun QuickPickRail(
    selected: Set<String>,
    isHe: Boolean,
    onPick: (String) -> Unit
) {
    // This column stacks the section label above the horizontally scrolling row of picks.
    Column(modifier = Modifier) {
        Text(
            text = if (isHe) "חיפושים מהירים" else "Quick searches",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(10.dp))
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            contentPadding = PaddingValues(horizontal = 2.dp)
        ) {
            // Items are keyed by pick.key, so each keeps its identity across recompositions;
            // LazyRow rejects duplicate keys. A pick is active when any of its cuisines is in the
            // selected set: cuisines [a, b] with selected {b} is active.
            items(defaultQuickPicks, key = { it.key }) { pick ->
                val active = pick.cuisines.any { it in selected }
                // This flag decides whether the circle shows a FoodPlate or a plain icon.
                val burger = isQuickPickBurger(pick)
                Column(
                    modifier = Modifier.width(82.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The circle is 76 dp inside an 82 dp column. A tap sends the pick's prompt
                    // for the current language to onPick. Active picks get a 0.18-alpha primary
                    // tint; inactive ones get 0.35-alpha surfaceVariant.
                    Box(
                        modifier = Modifier
                            .size(76.dp)
                            .clip(CircleShape)
                            .background(
                                if (active) MaterialTheme.colorScheme.primary.copy(alpha = 0.18f)
                                else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f)
                            )
                            .clickable { onPick(if (isHe) pick.promptHe else pick.promptEn) },
                        contentAlignment = Alignment.Center
                    ) {
                    // At 64 dp, the plate leaves a 6 dp margin inside the 76 dp circle.
                    if (burger) {
                        FoodPlate(diameter = 64.dp, keywords = pick.foodKeywords)
                    } else {
                        // An active pick shows a check mark. Otherwise the icon comes from the
                        // first cuisine, and firstOrNull passes null when the pick has no
                        // cuisines.
                        Icon(
                            if (active) AppIcons.Check else cuisineIcon(pick.cuisines.firstOrNull()),
                            contentDescription = if (isHe) pick.labelHe else pick.labelEn,
                            modifier = Modifier.size(28.dp),
                            tint = if (active) MaterialTheme.colorScheme.primary else Ink2
                        )
                    }
                    }
                    Spacer(Modifier.height(6.dp))
                    // The label is limited to one line so every column keeps the same height under
                    // its circle.
                    Text(
                        text = if (isHe) pick.labelHe else pick.labelEn,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.SemiBold,
                        color = if (active) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1
                    )
                }
            }
        }
    }
}
