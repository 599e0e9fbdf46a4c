/*
 * Draws a one-row header for a group of workspaces in a lazy list, with the group name at the left
 * and the group's item count at the right. The name and list are fixed at construction and read
 * each time Content runs inside a LazyItemScope.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.FounderWorkspaceItem
import academy.truststack.app.ui.theme.InkMuted
import academy.truststack.app.ui.theme.InkSecondary
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class GroupHeaderItem(
    private val groupName: String,
    private val workspaces: List<FounderWorkspaceItem>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // SpaceBetween pushes the name and the count to opposite ends of the full-width row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                groupName.uppercase(),
                color = InkSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 0.8.sp,
            )
            // Only a count of exactly one drops the "s": 1 gives "1 workspace", while 0 and 3 give
            // "0 workspaces" and "3 workspaces".
            Text(
                "${workspaces.size} workspace${if (workspaces.size == 1) "" else "s"}",
                color = InkMuted,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
