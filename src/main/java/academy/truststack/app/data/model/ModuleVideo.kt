/*
 * A module's video, with its source fields and chapter list; every field defaults to empty.
 */
package academy.truststack.app.data.model

data class ModuleVideo(
    val title: String = "",
    val duration: String = "",
    val provider: String = "",
    val youtubeId: String = "",
    val url: String = "",
    val chapters: List<VideoChapter> = emptyList()
)
