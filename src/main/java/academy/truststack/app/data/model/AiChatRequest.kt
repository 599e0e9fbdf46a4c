package academy.truststack.app.data.model

/** Body of a Brainbox question, grounded in the active course and module. */
data class AiChatRequest(
    val message: String,
    val authLane: String,
    val authHeader: String?,
    val track: String,
    val moduleNumber: String,
    val moduleTitle: String,
    val lesson: String,
    val practice: String,
    val activeTab: String,
    val store: Boolean,
    val fromPage: String
)

/** Brainbox's answer; text is the reply. */
data class AiChatResponse(
    val text: String? = null
)
