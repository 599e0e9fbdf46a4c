/*
 * One LMS learner alert as the admin console lists it: text, audience, status, the revision the
 * server holds and how many learners acknowledged it.
 */
package academy.truststack.app.data.model

data class AdminAlertRecord(
    val id: String,
    val title: String,
    val body: String,
    val audienceType: String,
    val audienceValue: String,
    val status: String,
    val revision: Int,
    val ackCount: Int
)
