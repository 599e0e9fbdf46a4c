/*
 * Renders one lazy-list item: a column of tappable cards, one for each founder workspace whose id
 * appears in a local order list. Each card passes its workspace id to the callback given at
 * construction, and FounderWorkspaceContent draws the card body. The cards are shown in the order
 * of that list, not in the order of FOUNDER_WORKSPACES.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.FOUNDER_WORKSPACES
import academy.truststack.app.ui.theme.GlassBorder
import academy.truststack.app.ui.theme.GlassSurfaceSolid
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

internal class AdminCommsWebToolsItem(
    private val onOpenWebTool: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // This list alone decides which workspaces appear and in what order. A workspace in
        // FOUNDER_WORKSPACES whose id is not listed here is never shown.
        val webToolOrder =
            listOf(
                "welcome-emails",
                "email-messages",
                "career-badges",
                "verify",
                "cms",
                "articles",
            )
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Each id is resolved with firstOrNull, so only the first of any workspaces sharing an
            // id is used. Ids with no match are dropped. For example, if "cms" is absent, five
            // cards render.
            webToolOrder.mapNotNull { id ->
                FOUNDER_WORKSPACES.firstOrNull { it.id == id }
            }.forEach { workspace ->
                Surface(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .clickable { onOpenWebTool(workspace.id) },
                    shape = RoundedCornerShape(16.dp),
                    color = GlassSurfaceSolid,
                    border = BorderStroke(1.dp, GlassBorder),
                ) {
                    // The whole Surface is clipped to the same 16 dp shape, so the click ripple
                    // stays within the rounded border.
                    FounderWorkspaceContent(workspace)
                }
            }
        }
    }
}
