/*
 * Response body that wraps the one AttemptDto returned on start.
 */
package academy.truststack.app.data.remote.model

data class StartAttemptResponse(
    val attempt: AttemptDto
)
