/*
 * Every field, including the ok flag, is nullable, so readers must handle any value being absent.
 */
package academy.truststack.app.data.remote.model

data class LoginResponse(
    val ok: Boolean?,
    val error: String?,
    val role: String?,
    val token: String?,
    val message: String?
)
