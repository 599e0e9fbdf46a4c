/*
 * Holds one immutable snapshot of the admin screen: the session check, sign-in progress and error,
 * a status banner, and the loaded records. The defaults describe the screen before the session
 * check ends.
 */
package academy.truststack.app.ui

import academy.truststack.app.data.model.AdminAlertRecord
import academy.truststack.app.data.model.AdminNewsletterRecord
import academy.truststack.app.data.model.AdminScholarshipRecord
import academy.truststack.app.data.model.AdminStaffRecord
import academy.truststack.app.data.model.AdminStudentRecord
import academy.truststack.app.data.model.AdminTelemetrySummary
import academy.truststack.app.data.model.AdminTransactionRecord

/**
 * Fields are vals, so each change produces a new instance, typically through copy.
 */
data class AdminUiState(
    val checkingSession: Boolean = true,
    val signedIn: Boolean = false,
    val signingIn: Boolean = false,
    val errorMessage: String? = null,
    val loading: Boolean = false,
    val noticeMessage: String? = null,
    val students: List<AdminStudentRecord> = emptyList(),
    val financeTotal: String = "₦0",
    val transactions: List<AdminTransactionRecord> = emptyList(),
    val scholarships: List<AdminScholarshipRecord> = emptyList(),
    val staff: List<AdminStaffRecord> = emptyList(),
    val alerts: List<AdminAlertRecord> = emptyList(),
    val newsletter: List<AdminNewsletterRecord> = emptyList(),
    val telemetry: AdminTelemetrySummary = AdminTelemetrySummary(),
)
