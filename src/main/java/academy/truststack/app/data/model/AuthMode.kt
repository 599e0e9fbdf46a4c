package academy.truststack.app.data.model

/** How a learner signs in: Learner ID, Computer Fundamentals passcode, Foundation School, or email. */
enum class AuthMode {
    LEARNER_ID,
    CF_PASSCODE,
    FOUNDATION,
    EMAIL_ID
}
