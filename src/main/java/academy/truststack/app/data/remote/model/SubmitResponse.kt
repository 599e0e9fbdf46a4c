/*
 * Response body that wraps the one ResultDto returned after a submit.
 */
package academy.truststack.app.data.remote.model

data class SubmitResponse(
    val result: ResultDto
)
