/*
 * The body of one workspace card: an accent dot in the workspace's colour, its title and
 * description, and the stage badge.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.FounderWorkspaceItem
import academy.truststack.app.ui.theme.InkMuted
import academy.truststack.app.ui.theme.InkPrimary
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Lays out one workspace entry in a single row with 14 dp padding and 12 dp gaps, every child
 * centred vertically.
 */
@Composable
internal fun FounderWorkspaceContent(workspace: FounderWorkspaceItem) {
    Row(
        modifier = Modifier.padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // parseColor reads strings such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on anything else, so accentHex must hold a colour in that form.
        Box(
            modifier = Modifier
                .size(10.dp)
                .background(Color(android.graphics.Color.parseColor(workspace.accentHex)), CircleShape),
        )
        // Weight 1 gives the column all the width the dot and badge leave, which keeps the badge
        // at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(workspace.title, color = InkPrimary, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
            Text(workspace.description, color = InkMuted, fontSize = 12.sp)
        }
        // The badge is built from the same workspace item and drawn last in the row.
        WorkspaceStageBadge(workspace).Content()
    }
}
