/*
 * Renders a bordered card with a heading, two text fields and a publish button that hands the
 * typed title and body to a callback supplied by the caller. The text lives in two MutableState
 * holders owned by the caller, so it outlives recomposition of the lazy item and the caller can
 * read or reset it. Data flows one way: typing writes into the states, and the button reads them,
 * calls onCreateAlert, then empties both states. It is an extension on LazyItemScope, so it can
 * only be called inside a lazy list item block.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.AdminAlertRecord
import academy.truststack.app.ui.theme.BrandSky
import academy.truststack.app.ui.theme.GlassBorder
import academy.truststack.app.ui.theme.GlassSurfaceSolid
import academy.truststack.app.ui.theme.InkDeepNavy
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Card in the admin comms list for composing a new learner alert; the alert is sent to
 * all learners and both fields are cleared afterwards.
 */
@Composable
internal fun LazyItemScope.AdminNewAlertCard(
    alertTitleState: MutableState<String>,
    alertBodyState: MutableState<String>,
    onCreateAlert: (String, String, String, String) -> Unit
) {
    // Property delegates read and write the caller's MutableState directly, so every keystroke
    // updates state that the caller holds and this card keeps no state of its own.
    var alertTitle by alertTitleState
    var alertBody by alertBodyState
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(18.dp),
                        color = GlassSurfaceSolid,
                        border = BorderStroke(1.dp, GlassBorder)
                    ) {
                        Column(
                            modifier = Modifier.padding(14.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            Text(
                                "New LMS Learner Alert",
                                color = InkDeepNavy,
                                fontWeight = FontWeight.ExtraBold,
                                fontSize = 14.sp
                            )
                            // singleLine keeps the title on one line; the body field below omits
                            // it, so pressing Enter there inserts newlines and the field grows.
                            OutlinedTextField(
                                value = alertTitle,
                                onValueChange = { alertTitle = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("Alert title") },
                                singleLine = true,
                                shape = RoundedCornerShape(12.dp)
                            )
                            OutlinedTextField(
                                value = alertBody,
                                onValueChange = { alertBody = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("Alert content") },
                                shape = RoundedCornerShape(12.dp)
                            )
                            // The callback gets the title and body as they stand at the click,
                            // then the fixed literals "all" and an empty string. The fields are
                            // cleared only after the callback returns, so clearing cannot change
                            // the values passed. Nothing checks for blank input: clicking with
                            // both fields empty still calls onCreateAlert("", "", "all", "").
                            Button(
                                onClick = {
                                    onCreateAlert(
                                        alertTitle,
                                        alertBody,
                                        "all",
                                        ""
                                    )
                                    alertTitle = ""
                                    alertBody = ""
                                },
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(12.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = BrandSky)
                            ) {
                                Text("Publish Alert")
                            }
                        }
                    }
}

/*
 * Draws one admin alert as a bordered, full-width glass card, chosen by its index in the list
 * given at construction. The card body and its toggle are left to AdminAlertContent, which
 * receives the alert and the toggle callback.
 */
internal class AdminCommsAlertItem(
    private val items: List<AdminAlertRecord>,
    private val onToggleAlert: (AdminAlertRecord, String) -> Unit,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or the list access throws. It is expected to come from
        // the lazy list built over the same list.
        val alert = items[index]
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = GlassSurfaceSolid,
            border = BorderStroke(1.dp, GlassBorder),
        ) {
            // The toggle callback is passed through unchanged, and this Surface adds no click
            // handling of its own.
            AdminAlertContent(alert, onToggleAlert)
        }
    }
}
