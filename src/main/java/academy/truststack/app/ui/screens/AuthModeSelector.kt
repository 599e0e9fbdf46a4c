/*
 * Builds a segmented control as a composable lambda that lays out one equal-width segment per
 * AuthMode entry and highlights the segment matching the caller's shared state. A click writes
 * that segment's mode into the state and then calls clearError. The two size flags are passed
 * unchanged to ModeSegmentLabel.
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

/**
 * Returns a lambda instead of being composable itself, so the caller must invoke the result inside
 * composition, where reading activeMode.value makes it recompose when the mode changes.
 */
fun authModeSwitcher(activeMode: MutableState<AuthMode>, clearError: () -> Unit, smallDevice: Boolean, compactScreen: Boolean): @Composable () -> Unit = {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The order of the entries sets the segments from left to right, and weight(1f) splits the
        // width evenly: two modes each get half of the row minus the 4dp gap.
        AuthMode.entries.forEach { mode ->
            val isSelected = activeMode.value == mode
            val btnContainerColor = if (isSelected) DarkSegmentSelected else Color.Transparent
            // Only the selected segment gets a border, and null draws none.
            val btnBorderStroke = if (isSelected) {
                BorderStroke(1.dp, DarkCyanGlow.copy(alpha = 0.45f))
            } else {
                null
            }
            // IntrinsicSize.Min on the Row, combined with fillMaxHeight here, makes every segment
            // as tall as the tallest label. Clipping before clickable keeps the ripple inside the
            // rounded corners.
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(9.dp))
                    .clickable {
                        // Clicking the segment that is already selected still runs clearError.
                        activeMode.value = mode
                        clearError()
                    },
                shape = RoundedCornerShape(9.dp),
                color = btnContainerColor,
                border = btnBorderStroke
            ) {
                ModeSegmentLabel(
                    smallPhone = smallDevice,
                    mode = mode,
                    compactPhone = compactScreen,
                    selected = isSelected,
                )
            }
        }
    }
}
