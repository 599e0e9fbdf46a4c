package academy.truststack.app.data.model

/** One chat bubble in Brainbox: the learner's question (isUser) or the assistant's reply. */
data class BrainboxMessage(
    val id: String,
    val isUser: Boolean,
    val text: String
)
