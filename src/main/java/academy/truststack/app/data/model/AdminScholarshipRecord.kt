/*
 * One scholarship application: applicant id, name, email, status and the application date.
 */
package academy.truststack.app.data.model

data class AdminScholarshipRecord(
    val id: String,
    val name: String,
    val email: String,
    val status: String,
    val date: String
)
