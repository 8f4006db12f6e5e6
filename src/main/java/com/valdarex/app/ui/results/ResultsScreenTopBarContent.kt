/*
 * Builds the results screen's top app bar. The title shows the current prompt when there is one,
 * and the filters label otherwise. The back button calls onBack, and the action button sets the
 * shared filterSheetOpen state to true. Every label picks its Hebrew or English string resource
 * from isHe.
 */
package com.valdarex.app.ui.results

import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import com.valdarex.app.R

internal class ResultsScreenTopBarContent(
    private val currentPrompt: State<String?>,
    private val isHe: Boolean,
    private val onBack: () -> Unit,
    private val filterSheetOpen: MutableState<Boolean>,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
      TopAppBar(
          title = {
              val prompt = currentPrompt.value
              if (prompt != null) {
                // prompt is a local copy of currentPrompt.value, so the null check smart-casts it
                // to String.
                val prefix = stringResource(if (isHe)
                    R.string.results_cd_prompt_prefix_hebrew
                    else R.string.results_cd_prompt_prefix_english)
                // Two spaces separate the prefix from the prompt, and maxLines = 1 with an
                // ellipsis cuts off a long prompt instead of letting the bar grow.
                Text(text = "$prefix  $prompt", style = MaterialTheme.typography.titleMedium,
                    overflow = TextOverflow.Ellipsis, maxLines = 1)
              } else {
                // With no prompt, the title falls back to the same filters string the action
                // button shows.
                val title = stringResource(if (isHe)
                    R.string.results_cd_filters_hebrew
                    else R.string.results_cd_filters_english)
                Text(text = title, style = MaterialTheme.typography.titleMedium)
              }
          },
          navigationIcon = {
              IconButton(onClick = onBack) {
                // The back control is a text label, not an icon.
                Text(stringResource(if (isHe)
                    R.string.results_cd_back_hebrew
                    else R.string.results_cd_back_english))
              }
          },
          actions = {
              // Opens the filter sheet.
              TextButton(onClick = { filterSheetOpen.value = true }) {
                Text(stringResource(if (isHe)
                    R.string.results_cd_filters_hebrew
                    else R.string.results_cd_filters_english))
              }
          },
          colors = TopAppBarDefaults.topAppBarColors(
              containerColor = MaterialTheme.colorScheme.surfaceContainer),
      )
  }
}
