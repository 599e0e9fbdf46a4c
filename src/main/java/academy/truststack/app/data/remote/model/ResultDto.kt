/*
 * Holds a required status string, with score, passed flag and cooldown time that may each be null.
 */
package academy.truststack.app.data.remote.model

data class ResultDto(
    val status: String,
    val score: Int?,
    val passed: Boolean?,
    val cooldownUntil: String?
)
