/*
 * Draws a small text badge for one workspace, labelled by whether it has a native tab.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.FounderWorkspaceItem
import academy.truststack.app.ui.theme.BrandSky
import academy.truststack.app.ui.theme.StatusSuccess
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class WorkspaceStageBadge(
    private val workspace: FounderWorkspaceItem,
) {
    @Composable
    fun Content() {
        // Label and colour both test nativeTab, so they always agree: non-null gives "Native" in
        // StatusSuccess, and null gives "Stage" in BrandSky.
        Text(
            if (workspace.nativeTab != null) "Native" else "Stage",
            color = if (workspace.nativeTab != null) StatusSuccess else BrandSky,
            fontSize = 10.sp,
            fontWeight = FontWeight.ExtraBold,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        )
    }
}
