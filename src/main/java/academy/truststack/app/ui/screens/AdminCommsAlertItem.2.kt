/*
 * Draws one admin alert as a bordered, full-width glass card, chosen by its index in the list
 * given at construction. The card body and its toggle are left to AdminAlertContent, which
 * receives the alert and the toggle callback.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.AdminAlertRecord
import academy.truststack.app.ui.theme.glassBorder
import academy.truststack.app.ui.theme.glassSurfaceSolid
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class AdminCommsAlertItem(
    private val items: List<AdminAlertRecord>,
    private val onToggleAlert: (String, Boolean) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or the list access throws. It is expected to come from
        // the lazy list built over the same list.
        val alert = items[index]
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = glassSurfaceSolid,
            border = BorderStroke(1.dp, glassBorder),
        ) {
            // The toggle callback is passed through unchanged, and this Surface adds no click
            // handling of its own.
            AdminAlertContent(alert, onToggleAlert)
        }
    }
}
