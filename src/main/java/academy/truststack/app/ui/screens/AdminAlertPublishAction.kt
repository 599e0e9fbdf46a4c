/*
 * Binds one alert record to the toggle callback as a no-argument function that requests the status
 * "published" for that record.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.AdminAlertRecord

internal class AdminAlertPublishAction(
    private val onToggleAlert: (AdminAlertRecord, String) -> Unit,
    private val record: AdminAlertRecord
) : () -> Unit {
    override fun invoke() {
        onToggleAlert(record, "published")
    }
}
