/*
 * Describes a learner with required id, name, email, status and completion count; only the origin
 * status may be null.
 */
package academy.truststack.app.data.remote.model

data class LearnerProfile(
    val id: String,
    val fullName: String,
    val email: String,
    val status: String,
    val completedCount: Int,
    val originStatus: String?
)
