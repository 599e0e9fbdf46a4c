/*
 * Signed-in learner with session details; by default the token and cookie are empty, the mode is
 * LEARNER_ID, and only the foundation entitlement is granted.
 */
package academy.truststack.app.data.model

data class AuthSession(
    val learner: LearnerProfile,
    val sessionToken: String = "",
    val mode: AuthMode = AuthMode.LEARNER_ID,
    val isDemo: Boolean = false,
    val entitlements: Set<String> = setOf("foundation"),
    val cookieHeader: String = ""
)
