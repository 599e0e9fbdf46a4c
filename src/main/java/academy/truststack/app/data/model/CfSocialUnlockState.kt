/*
 * Tracks three social steps; allCompleted is true only when every flag is set.
 */
package academy.truststack.app.data.model

data class CfSocialUnlockState(
    val followedFacebook: Boolean = false,
    val followedX: Boolean = false,
    val sharedBadge: Boolean = false
) {
    val allCompleted: Boolean
        get() = followedFacebook && followedX && sharedBadge
}
