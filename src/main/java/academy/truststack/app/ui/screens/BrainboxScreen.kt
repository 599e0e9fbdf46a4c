package academy.truststack.app.ui.screens

import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.theme.BrainboxIndigo
import academy.truststack.app.ui.theme.ExecutiveGlassCanvas
import academy.truststack.app.ui.theme.GlassBorder
import academy.truststack.app.ui.theme.GlassSurface
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Brainbox — full-screen chat screen */
@Composable
fun BrainboxScreen(
    state: LmsUiState,
    onAsk: (String, String) -> Unit,
    onBackToCourse: () -> Unit,
) {
    // Saveable, so the unsent draft survives configuration changes such as rotation.
    var input by rememberSaveable { mutableStateOf("") }
    val course = state.activeCourse
    val module = state.activeModule
    val listState = rememberLazyListState()

    // Auto-scroll to bottom on new messages
    LaunchedEffect(state.brainboxMessages.size, state.brainboxBusy) {
        // Item count includes the loading row while busy, so 3 messages plus busy gives 4 items
        // and scrolls to index 3. Keying on both size and busy re-runs the scroll when the
        // indicator appears or disappears. An empty list is skipped, since index -1 is not a valid
        // target.
        val total = state.brainboxMessages.size + if (state.brainboxBusy) 1 else 0
        if (total > 0) listState.animateScrollToItem(total - 1)
    }

    // Label to prompt mode
    val quickPrompts = listOf(
        "Explain Pillar 01" to "explain",
        "Summarise Module" to "summarise",
        "Quiz Me" to "quiz",
        "Workpaper Hint" to "hint",
    )

    ExecutiveGlassCanvas(color = BrainboxIndigo) {
        // imePadding keeps the input bar above the keyboard. The weighted message list absorbs the
        // lost height.
        Column(
            Modifier.fillMaxSize().imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // ── Header ──
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = GlassSurface,
                border = BorderStroke(0.5.dp, GlassBorder),
                shadowElevation = 2.dp,
            ) {
                BrainboxHeader(onBackToCourse, course, module)
            }

            // ── Quick prompts ──
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(quickPrompts) { prompt ->
                    QuickPromptChip(prompt, state, onAsk)
                }
            }

            // ── Messages ──
            LazyColumn(
                modifier = Modifier.weight(1f),
                state = listState,
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keys must be unique per message because LazyColumn rejects duplicate keys.
                // Stable ids keep each row's state tied to its message as the list grows.
                items(state.brainboxMessages, key = { it.id }) { message ->
                    BrainboxMessageItem(message)
                }
                // The loading row is always appended last, which is why the scroll target above
                // counts it.
                if (state.brainboxBusy) {
                    item { BrainboxLoadingIndicator() }
                }
            }

            // ── Input area ──
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                border = BorderStroke(0.5.dp, GlassBorder),
            ) {
                BrainboxInputBar(input, { input = it }, state, onAsk, course)
            }
        }
    }
}
