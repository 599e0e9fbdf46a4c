/*
 * Steps through a module's concepts as flip cards, one card at a time. Two pieces of local state
 * drive it: the current card index and whether that card shows its back. Both are keyed on the
 * module ID, so opening another module starts again at the first card, front side up. Tapping the
 * card flips it, and both buttons move to a neighbouring card and turn it face up.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.UnifiedModule
import academy.truststack.app.ui.theme.GlassCard
import academy.truststack.app.ui.theme.InkPrimary
import academy.truststack.app.ui.theme.InkSecondary
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The flashcards facet: one card per concept, the term on the front and the definition behind it. */
@Composable
internal fun FlashcardsFacet(module: UnifiedModule, accent: Color) {
    val cards = module.concepts
    var index by remember(module.id) { mutableIntStateOf(0) }
    var flipped by remember(module.id) { mutableStateOf(false) }
    GlassCard(modifier = Modifier.fillMaxWidth(), borderColor = accent.copy(alpha = 0.25f)) {
        // An empty concept list ends the card early after the message, before cards[index] is
        // read.
        if (cards.isEmpty()) {
            Text("No flashcards for this module.", color = InkSecondary)
            return@GlassCard
        }
        val card = cards[index]
        // The count is shown one-based: index 0 of 5 cards reads "CARD 1 OF 5".
        Text("CARD ${index + 1} OF ${cards.size} · tap to flip", style = MaterialTheme.typography.labelSmall, color = accent)
        // The back is tinted with the accent at 8% opacity and set in body text; the front is
        // white, with the term in title text.
        Surface(
            onClick = { flipped = !flipped },
            modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp).padding(vertical = 8.dp),
            shape = RoundedCornerShape(16.dp),
            color = if (flipped) accent.copy(alpha = 0.08f) else Color.White,
            border = BorderStroke(1.dp, accent.copy(alpha = 0.4f)),
        ) {
            Text(
                if (flipped) card.definition else card.term,
                modifier = Modifier.padding(20.dp),
                style = if (flipped) MaterialTheme.typography.bodyLarge else MaterialTheme.typography.titleLarge,
                color = InkPrimary,
            )
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Previous is disabled at index 0 and Next at the last index, so with 5 cards the
            // index stays within 0..4.
            OutlinedButton(onClick = { index--; flipped = false }, enabled = index > 0, modifier = Modifier.weight(1f)) { Text("Previous card") }
            OutlinedButton(onClick = { index++; flipped = false }, enabled = index < cards.lastIndex, modifier = Modifier.weight(1f)) { Text("Next card") }
        }
    }
}
