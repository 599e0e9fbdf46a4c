/*
 * Immutable value holding one student's id, name, email, track and status as strings.
 */
package academy.truststack.app.data.model

data class AdminStudentRecord(
    val id: String,
    val name: String,
    val email: String,
    val track: String,
    val status: String
)
