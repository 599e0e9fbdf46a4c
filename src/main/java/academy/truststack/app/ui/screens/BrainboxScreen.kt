/*
 * Renders the Brainbox chat as one column: a header naming the active course and module, a row of
 * quick-prompt chips, a scrolling message list and an input bar. All data comes in through
 * LmsUiState, and user actions leave through two callbacks: onAsk, which takes a text and a mode,
 * and onBackToCourse. BrainboxScreen owns the draft text and hands it down to the input bar as a
 * value plus a setter. The brainboxBusy flag links the parts: it disables the chips, appends a
 * loading row to the list and, together with the message count, restarts the auto-scroll.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.BrainboxMessage
import academy.truststack.app.data.model.UnifiedCourse
import academy.truststack.app.data.model.UnifiedModule
import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.theme.BrainboxIndigo
import academy.truststack.app.ui.theme.ExecutiveGlassCanvas
import academy.truststack.app.ui.theme.GlassBorder
import academy.truststack.app.ui.theme.GlassSurface
import academy.truststack.app.ui.theme.InkMuted
import academy.truststack.app.ui.theme.InkPrimary
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.unit.sp

/** Brainbox — full-screen chat screen */
@Composable
fun BrainboxScreen(
    state: LmsUiState,
    onAsk: (String, String) -> Unit,
    onBackToCourse: () -> Unit,
) {
    // The draft lives here in rememberSaveable, so it survives configuration changes. Child
    // composables only see it as a value and change it through a callback.
    var input by rememberSaveable { mutableStateOf("") }
    // Either may be null. The header then drops the missing part of its subtitle.
    val course = state.activeCourse
    val module = state.activeModule
    val listState = rememberLazyListState()

    // Auto-scroll to bottom on new messages
    LaunchedEffect(state.brainboxMessages.size, state.brainboxBusy) {
        // The effect restarts whenever the message count or the busy flag changes. While busy, the
        // loading row is one extra item after the messages. With 3 messages and busy, total is 4
        // and the list scrolls to index 3, the loading row. When not busy it scrolls to index 2,
        // the last message.
        val total = state.brainboxMessages.size + if (state.brainboxBusy) 1 else 0
        // The guard skips scrolling on an empty list, where total - 1 would be -1.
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
        // imePadding lifts the column above the soft keyboard, so the input bar stays visible. The
        // message list's weight(1f) then takes whatever height the header, chips and input bar
        // leave.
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
                // Each message id must be unique within the list, because LazyColumn rejects
                // duplicate keys. Keys also keep each item's state attached to the right message
                // when new ones are added.
                items(state.brainboxMessages, key = { it.id }) { message ->
                    BrainboxMessageItem(message)
                }
                // The loading row is added only while busy, which matches the extra item counted
                // by the auto-scroll.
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
                // Passes the current draft and a setter that writes back to the saveable state
                // above.
                BrainboxInputBar(input, { input = it }, state, onAsk, course)
            }
        }
    }
}

/** Top bar: back to the workspace, and the course and module Brainbox answers about. */
@Composable
private fun BrainboxHeader(onBackToCourse: () -> Unit, course: UnifiedCourse?, module: UnifiedModule?) {
    Row(
        Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        IconButton(onClick = onBackToCourse) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back to workspace", tint = InkPrimary)
        }
        Icon(Icons.Default.AutoAwesome, contentDescription = null, tint = BrainboxIndigo, modifier = Modifier.size(22.dp))
        // The subtitle joins the course short title and module title with " · " and skips nulls.
        // For example, "A" and "B" give "A · B", and "A" with no module gives "A". With neither,
        // the joined string is empty and the fallback text is shown.
        Column {
            Text("Brainbox", color = InkPrimary, style = MaterialTheme.typography.titleMedium)
            Text(
                listOfNotNull(course?.shortTitle, module?.title).joinToString(" · ").ifBlank { "Your AI study partner" },
                color = InkMuted,
                fontSize = 12.sp,
            )
        }
    }
}

/** A quick prompt sends its label with its mode; like the send button it waits while busy. */
@Composable
private fun QuickPromptChip(prompt: Pair<String, String>, state: LmsUiState, onAsk: (String, String) -> Unit) {
    // The chip's label doubles as the question text, sent with its mode as the second argument.
    // RoundedCornerShape(50) is a percentage, which gives a pill shape.
    AssistChip(
        onClick = { onAsk(prompt.first, prompt.second) },
        label = { Text(prompt.first, fontSize = 12.sp) },
        enabled = !state.brainboxBusy,
        shape = RoundedCornerShape(50),
        colors = AssistChipDefaults.assistChipColors(containerColor = Color.White, labelColor = BrainboxIndigo),
        border = BorderStroke(1.dp, BrainboxIndigo.copy(alpha = 0.35f)),
    )
}

/** One chat bubble: the learner's on the right in indigo, Brainbox's on the left in white. */
@Composable
private fun BrainboxMessageItem(message: BrainboxMessage) {
    // The row fills the full width so that Arrangement.End can push the learner's bubbles to the
    // right edge.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = if (message.isUser) Arrangement.End else Arrangement.Start,
    ) {
        // Long messages wrap inside the 320.dp cap instead of spanning the screen. Only Brainbox
        // bubbles get a border.
        Surface(
            modifier = Modifier.widthIn(max = 320.dp),
            shape = RoundedCornerShape(16.dp),
            color = if (message.isUser) BrainboxIndigo else Color.White,
            border = if (message.isUser) null else BorderStroke(0.5.dp, GlassBorder),
        ) {
            // Calls the function that MessageBodyContent returns for this message, inside the
            // bubble surface.
            MessageBodyContent(message)()
        }
    }
}

/**
 * Shown as the last list item only while Brainbox is busy.
 */
@Composable
private fun BrainboxLoadingIndicator() {
    Row(
        Modifier.padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        CircularProgressIndicator(Modifier.size(16.dp), color = BrainboxIndigo, strokeWidth = 2.dp)
        Text("Brainbox is thinking...", color = InkMuted, fontSize = 12.sp)
    }
}

/** The ask row reads and writes the screen's draft through this state. */
@Composable
private fun BrainboxInputBar(
    input: String,
    onInputChange: (String) -> Unit,
    state: LmsUiState,
    onAsk: (String, String) -> Unit,
    course: UnifiedCourse?,
) {
    // This state stores nothing itself. Reads return the input parameter from the current
    // composition, and writes go to onInputChange, so a write shows only after the parent
    // recomposes with the new input. A new object is built on each recomposition.
    val draft = object : MutableState<String> {
        override var value: String
            get() = input
            set(v) = onInputChange(v)
        // Destructuring the state gives the current draft first and the update callback second.
        override fun component1() = value
        override fun component2(): (String) -> Unit = onInputChange
    }
    // Calls the function that AskRowContent returns, giving it the draft state, busy state, ask
    // callback and course.
    AskRowContent(draft, state, onAsk, course)()
}
