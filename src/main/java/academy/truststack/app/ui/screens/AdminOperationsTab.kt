/*
 * The Operations tab, one list per filter: students (with a button that suspends an active learner
 * or reactivates another), finance (the total, then the transactions), scholarships and staff.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.ui.AdminUiState
import academy.truststack.app.ui.theme.BrandSky
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun AdminOperationsTab(
    uiState: AdminUiState,
    filter: Int,
    onFilterChange: (Int) -> Unit,
    onUpdateStatus: (String, String) -> Unit,
) {
    Column {
        AdminFilterRow(listOf("Students", "Finance", "Scholarships", "Staff"), filter, onFilterChange)
        LazyColumn(
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            when (filter) {
                0 -> {
                    if (uiState.students.isEmpty()) item { AdminEmptyText("No students yet.") }
                    items(uiState.students) { student ->
                        val active = student.status.equals("active", ignoreCase = true)
                        AdminRecordCard(
                            title = student.name,
                            lines = listOf(student.email, "${student.track} · ${student.status}"),
                        ) {
                            OutlinedButton(
                                onClick = { onUpdateStatus(student.id, if (active) "suspended" else "active") },
                                shape = RoundedCornerShape(12.dp),
                            ) {
                                Text(if (active) "Suspend" else "Activate", color = BrandSky)
                            }
                        }
                    }
                }
                1 -> {
                    item { AdminStatTile("Total revenue", uiState.financeTotal, Modifier.fillMaxWidth()) }
                    if (uiState.transactions.isEmpty()) item { AdminEmptyText("No transactions yet.") }
                    items(uiState.transactions) { tx ->
                        AdminRecordCard(
                            title = "${tx.amount} · ${tx.type}",
                            lines = listOf(tx.payer, "${tx.ref} · ${tx.status}", tx.date),
                        )
                    }
                }
                2 -> {
                    if (uiState.scholarships.isEmpty()) item { AdminEmptyText("No scholarship applications yet.") }
                    items(uiState.scholarships) { app ->
                        AdminRecordCard(
                            title = app.name,
                            lines = listOf(app.email, "${app.id} · ${app.status}", app.date),
                        )
                    }
                }
                3 -> {
                    if (uiState.staff.isEmpty()) item { AdminEmptyText("No staff yet.") }
                    items(uiState.staff) { member ->
                        AdminRecordCard(
                            title = member.email,
                            lines = listOf("${member.role} · ${member.status}", member.scopes),
                        )
                    }
                }
            }
        }
    }
}
