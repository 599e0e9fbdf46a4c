/*
 * The Comms tab, one list per filter: LMS alerts (the new-alert card, then every alert with its
 * publish or expire action), newsletter subscribers, and the web tools.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.AdminAlertRecord
import academy.truststack.app.ui.AdminUiState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.unit.dp

@Composable
internal fun AdminCommsTab(
    uiState: AdminUiState,
    filter: Int,
    onFilterChange: (Int) -> Unit,
    onCreateAlert: (String, String, String, String) -> Unit,
    onToggleAlert: (AdminAlertRecord, String) -> Unit,
    onSelectWorkspace: (String) -> Unit,
) {
    val alertTitle = rememberSaveable { mutableStateOf("") }
    val alertBody = rememberSaveable { mutableStateOf("") }
    Column {
        AdminFilterRow(listOf("LMS alerts", "Newsletter", "Web tools"), filter, onFilterChange)
        LazyColumn(
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            when (filter) {
                0 -> {
                    item { AdminNewAlertCard(alertTitle, alertBody, onCreateAlert) }
                    val alertItem = AdminCommsAlertItem(uiState.alerts, onToggleAlert)
                    items(uiState.alerts.size) { index -> alertItem(this, index) }
                }
                1 -> {
                    if (uiState.newsletter.isEmpty()) item { AdminEmptyText("No subscribers yet.") }
                    val subscriberItem = AdminCommsNewsletterItem(uiState.newsletter)
                    items(uiState.newsletter.size) { index -> subscriberItem(this, index) }
                }
                2 -> {
                    val webToolsItem = AdminCommsWebToolsItem(onSelectWorkspace)
                    item { webToolsItem(this) }
                }
            }
        }
    }
}
