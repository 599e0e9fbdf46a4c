/*
 * Draws a segmented selector with one equal-width segment for each AuthMode entry, bound to a
 * shared MutableState. Tapping a segment writes its mode into that state and then calls
 * onClearError. Only the selected segment gets a fill and an outline, and the size flags pass
 * through to ModeSegmentContent.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.AuthMode
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
private fun ModeSegmentRow(
  modeState: MutableState<AuthMode>,
  onClearError: () -> Unit,
  isSmallPhone: Boolean,
  isCompactPhone: Boolean,
) {
  // IntrinsicSize.Min height, together with fillMaxHeight on each segment, makes every segment as
  // tall as the tallest one's content.
  Row(
    modifier =
      Modifier
        .fillMaxWidth()
        .height(IntrinsicSize.Min)
        .padding(4.dp),
    horizontalArrangement = Arrangement.spacedBy(4.dp),
    verticalAlignment = Alignment.Top,
  ) {
    // Segments follow AuthMode's declaration order, so adding an entry adds a segment.
    for (option in AuthMode.entries) {
      val selected = modeState.value == option
      val segShape = RoundedCornerShape(9.dp)
      // Clipping before clickable keeps the press ripple inside the rounded shape.
      Surface(
        modifier =
          Modifier
            .weight(1f)
            .fillMaxHeight()
            .clip(segShape)
            .clickable {
              // Writing the state recomposes the row. The error is cleared even when the already
              // selected mode is tapped again.
              modeState.value = option
              onClearError()
            },
        shape = segShape,
        color = if (selected) DarkSegmentSelected else Color.Transparent,
        // Only the selected segment gets a glowing outline
        border = if (selected) BorderStroke(1.dp, DarkCyanGlow.copy(alpha = 0.45f)) else null,
      ) {
        ModeSegmentContent(isSmallPhone, option, isCompactPhone, selected)
      }
    }
  }
}
