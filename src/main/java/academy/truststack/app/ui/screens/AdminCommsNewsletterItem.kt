/*
 * Draws one newsletter subscriber as a bordered, full-width glass card, chosen by its index in the
 * list given at construction. The card takes no callbacks, and AdminNewsletterContent draws its
 * body.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.AdminNewsletterRecord
import academy.truststack.app.ui.theme.GlassBorder
import academy.truststack.app.ui.theme.GlassSurfaceSolid
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AdminCommsNewsletterItem(
    private val items: List<AdminNewsletterRecord>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The index must be within items' bounds, or the list access throws.
        val subscriber = items[index]
        // This Surface has no click modifier, unlike the web tool cards.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = GlassSurfaceSolid,
            border = BorderStroke(1.dp, GlassBorder),
        ) {
            AdminNewsletterContent(subscriber)
        }
    }
}
