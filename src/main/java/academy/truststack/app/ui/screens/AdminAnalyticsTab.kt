/*
 * The Analytics tab: whether telemetry is configured and its counts, then, by filter, the top
 * routes or the top countries, and a link to the audit log web workspace.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.ui.AdminUiState
import academy.truststack.app.ui.theme.BrandSky
import academy.truststack.app.ui.theme.StatusSuccess
import academy.truststack.app.ui.theme.StatusWarning
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun AdminAnalyticsTab(
    uiState: AdminUiState,
    filter: Int,
    onFilterChange: (Int) -> Unit,
    onSelectWorkspace: (String) -> Unit,
) {
    val telemetry = uiState.telemetry
    Column {
        AdminFilterRow(listOf("Top routes", "Top countries"), filter, onFilterChange)
        LazyColumn(
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                Text(
                    if (telemetry.configured) "Telemetry connected" else "Telemetry not configured",
                    color = if (telemetry.configured) StatusSuccess else StatusWarning,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    AdminStatTile("Visits", telemetry.totalVisits.toString(), Modifier.weight(1f))
                    AdminStatTile("Sessions", telemetry.activeSessions.toString(), Modifier.weight(1f))
                    AdminStatTile("Countries", telemetry.countriesCount.toString(), Modifier.weight(1f))
                }
            }
            val rows = if (filter == 1) telemetry.topCountries else telemetry.topRoutes
            if (rows.isEmpty()) item { AdminEmptyText("No visits recorded yet.") }
            items(rows) { (label, count) ->
                AdminRecordCard(title = label, lines = listOf("$count visits"))
            }
            item {
                OutlinedButton(
                    onClick = { onSelectWorkspace("audit-logs") },
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text("Open audit logs", color = BrandSky)
                }
            }
        }
    }
}
