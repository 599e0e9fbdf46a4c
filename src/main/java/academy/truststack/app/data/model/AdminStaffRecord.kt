/*
 * Immutable value holding one staff member's email, role, scopes and status as strings.
 */
package academy.truststack.app.data.model

data class AdminStaffRecord(
    val email: String,
    val role: String,
    val scopes: String,
    val status: String
)
