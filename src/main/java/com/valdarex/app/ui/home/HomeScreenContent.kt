/*
 * Builds the home screen body as a function of padding, composer and change flags, so it can be
 * passed where a composable padding lambda is expected. The prompt and address fields read and
 * write state objects owned by the caller, and every address edit also goes to the view model.
 * Address saves are launched in coroutineScope and not awaited, so onSearch runs at once. The
 * location button either fills the address straight away or asks the launcher for location
 * permissions.
 */
package com.valdarex.app.ui.home

import android.Manifest
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import com.valdarex.app.ValdarexApp
import com.valdarex.app.data.AutocompleteSuggestionDto
import com.valdarex.app.ui.components.TrustStrip
import com.valdarex.app.ui.components.defaultQuickPicks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The states are read during composition, so a change to any of them recomposes the parts of the
 * body that read it.
 */
internal class HomeScreenContent(
    private val isHe: Boolean,
    private val promptState: MutableState<String>,
    private val addressState: MutableState<String>,
    private val vm: HomeViewModel,
    private val coroutineScope: CoroutineScope,
    private val app: ValdarexApp,
    private val context: Context,
    private val locationLauncher: ManagedActivityResultLauncher<Array<String>, @JvmSuppressWildcards Map<String, Boolean>>,
    private val onSearch: (String, String) -> Unit,
    private val signedInNameState: State<String>,
    private val suggestionsState: State<List<@JvmSuppressWildcards AutocompleteSuggestionDto>>,
    private val selectedCuisinesState: State<Set<String>>
) : Function3<@JvmSuppressWildcards PaddingValues, @JvmSuppressWildcards Composer, @JvmSuppressWildcards Int, Unit> {

  // Home screen body; run with the composer passed to invoke.
  private val content: @Composable (PaddingValues) -> Unit = { innerPadding ->
      Box(modifier = Modifier.padding(innerPadding).fillMaxSize()) {
        // Soft vertical gradient behind the hero.
        Box(modifier = Modifier.fillMaxWidth().height(280.dp)
            .background(brush = Brush.verticalGradient(0.0f to MaterialTheme.colorScheme.primary.copy(alpha = 0.10f), 1.0f to MaterialTheme.colorScheme.background))
        )
        // The gradient box is drawn first, so the scrolling column sits on top of it, and the
        // gradient stays fixed while the content scrolls.
        Column(modifier = Modifier.fillMaxSize().verticalScroll(state = rememberScrollState())
               .padding(horizontal = 20.dp, vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(space = 20.dp)
        ) {
          HeroHeadline(isHe = isHe, signedInName = signedInNameState.value)
          // Each address edit is stored and also passed to vm.queryChanged, so the view model sees
          // every keystroke.
          SearchCard(prompt = promptState.value, onPromptChange = { promptState.value = it }, address = addressState.value, onAddressChange = { addressState.value = it
                vm.queryChanged(it) }, suggestions = suggestionsState.value, onSuggestionTap = { suggestion -> addressState.value = suggestion
                vm.queryChanged("")
                coroutineScope.launch {
                    // By the time this runs, the field is already filled and the query cleared,
                    // and the tap returns before the save finishes.
                    saveSuggestionAddress(app, suggestion)
                } }, onUseLocation = { if (HomeViewModel.hasLocationPermission(context)) {
                // When permission is already granted, the view model's location result is written
                // straight into the address field.
                vm.useCurrentLocation { addressState.value = it }
              } else {
                // Requests fine and coarse location together, and this tap itself leaves the
                // address unchanged.
                locationLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
              } }, onSubmit = { coroutineScope.launch {
                // The search does not wait for this save, and it gets trimmed values, for example
                // "  sushi " becomes "sushi".
                saveNonBlankAddress(app, addressState)
              }
                onSearch(promptState.value.trim(), addressState.value.trim()) }, onPickForMe = { coroutineScope.launch {
                // Works like submit, but sends an empty prompt along with the trimmed address.
                savePickForMeAddress(app, addressState)
              }
                onSearch("", addressState.value.trim()) }, isHe = isHe)
          // The prompt is replaced only when the pick's label in the current language is
          // non-blank, and an unknown key gives a null pick, which leaves the prompt unchanged.
          QuickPickRail(selected = selectedCuisinesState.value, isHe = isHe, onPick = { key ->
            vm.toggleCuisine(key)
            val pick = defaultQuickPicks.firstOrNull { it.key == key }
            val text = if (isHe) pick?.labelHe else pick?.labelEn
            if (!text.isNullOrBlank()) {
              promptState.value = text
            }
          })
          TrustStrip(isHe = isHe, modifier = Modifier.fillMaxWidth())
          // Adds to the 20 dp column spacing, leaving 28 dp below the trust strip before the 16 dp
          // bottom padding.
          Spacer(modifier = Modifier.height(8.dp))
        }
      }
  }

  /**
   * Runs content with the caller's composer and change flags so it composes within the current
   * composition, and the cast treats the composable lambda as the three-argument function it runs
   * as.
   */
  override fun invoke(innerPadding: PaddingValues, `$composer`: Composer, `$changed`: Int) {
    @Suppress("UNCHECKED_CAST")
    (content as (PaddingValues, Composer, Int) -> Unit).invoke(innerPadding, `$composer`, `$changed`)
  }
}
