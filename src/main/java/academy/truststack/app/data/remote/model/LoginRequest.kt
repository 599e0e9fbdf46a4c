/*
 * Pairs an email with a passcode, both required non-null strings, to form a login request.
 */
package academy.truststack.app.data.remote.model

data class LoginRequest(
    val email: String,
    val passcode: String
)
