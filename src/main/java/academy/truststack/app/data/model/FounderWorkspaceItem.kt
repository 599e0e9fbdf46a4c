/*
 * One workspace entry; nativeTab defaults to null when no tab index is given.
 */
package academy.truststack.app.data.model

data class FounderWorkspaceItem(
    val id: String,
    val group: String,
    val title: String,
    val description: String,
    val path: String,
    val accentHex: String,
    val nativeTab: Int? = null
)
