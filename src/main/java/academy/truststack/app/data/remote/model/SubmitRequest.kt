/*
 * Request body that sends an attempt id with its answers as a string-to-int map.
 */
package academy.truststack.app.data.remote.model

data class SubmitRequest(
    val attemptId: String,
    val answers: Map<String, Int>
)
