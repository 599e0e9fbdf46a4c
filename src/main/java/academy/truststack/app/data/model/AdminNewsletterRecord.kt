/*
 * One newsletter subscriber: email, where they signed up and the sign-up date.
 */
package academy.truststack.app.data.model

data class AdminNewsletterRecord(
    val email: String,
    val source: String,
    val date: String
)
