package com.valdarex.app.ui.results

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import com.valdarex.app.R

/**
 * Top app bar for the results screen. Every label picks its Hebrew or English string from isHe.
 */
internal class ResultsScreenTopBarContent(
    private val currentPrompt: State<String?>,
    private val isHe: Boolean,
    private val onBack: () -> Unit,
    private val filterSheetOpen: MutableState<Boolean>,
) : Function2<Composer, Int, Unit> {
  public override fun invoke(composer: Composer, changed: Int) {
    // Runs the body unless the flags report no change and the composer allows skipping. Otherwise
    // the whole group is skipped.
    if ((changed and 3) != 2 || !composer.skipping) {
      if (isTraceInProgress()) {
        traceEventStart(1103183734, changed, -1,
            "com.valdarex.app.ui.results.ResultsScreen.<anonymous> (ResultsScreen.kt:88)")
      }

      TopAppBar(
          title = rememberComposableLambda(-463385286, true, {
          titleComposer: Composer, titleChanged: Int ->
            if ((titleChanged and 3) != 2 || !titleComposer.skipping) {
              // Reading the state inside the title lambda means only the title recomposes when the
              // prompt changes.
              val prompt = currentPrompt.value
              // With a prompt, the title shows the prefix, two spaces and the prompt on one
              // ellipsized line. With no prompt, it falls back to the filters label.
              if (prompt != null) {
                val prefix = stringResource(if (isHe)
                    R.string.results_cd_prompt_prefix_hebrew
                    else R.string.results_cd_prompt_prefix_english)
                // For example, prefix "P" and prompt "sushi" give "P  sushi".
                Text(text = "$prefix  $prompt", style = MaterialTheme.typography.titleMedium,
                    overflow = TextOverflow.Ellipsis, maxLines = 1)
              } else {
                val title = stringResource(if (isHe)
                    R.string.results_cd_filters_hebrew
                    else R.string.results_cd_filters_english)
                Text(text = title, style = MaterialTheme.typography.titleMedium)
              }
            } else {
              titleComposer.skipToGroupEnd()
            }
          }, composer, 54),
          navigationIcon = rememberComposableLambda(1294241852, true, {
          navComposer: Composer, navChanged: Int ->
            if ((navChanged and 3) != 2 || !navComposer.skipping) {
              IconButton(onClick = onBack) {
                Text(stringResource(if (isHe)
                    R.string.results_cd_back_hebrew
                    else R.string.results_cd_back_english))
              }
            } else {
              navComposer.skipToGroupEnd()
            }
          }, composer, 54),
          actions = rememberComposableLambda(-1645155995, true, {
          _: RowScope, actionsComposer: Composer, actionsChanged: Int ->
            if ((actionsChanged and 17) != 16 || !actionsComposer.skipping) {
              // Opens the filter sheet.
              TextButton(onClick = { filterSheetOpen.value = true }) {
                // The action reuses the same filters string as the title shown when there is no
                // prompt.
                Text(stringResource(if (isHe)
                    R.string.results_cd_filters_hebrew
                    else R.string.results_cd_filters_english))
              }
            } else {
              actionsComposer.skipToGroupEnd()
            }
          }, composer, 54),
          colors = TopAppBarDefaults.topAppBarColors(
              containerColor = MaterialTheme.colorScheme.surfaceContainer),
      )
      // Ends the trace section only when tracing is on, matching the start above.
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  }
}
