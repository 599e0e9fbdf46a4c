/*
 * An immutable post record whose four fields have no defaults, so callers must supply each one.
 */
package academy.truststack.app.data.model

data class DiscussionPost(
    val id: String,
    val author: String,
    val timestamp: String,
    val body: String
)
