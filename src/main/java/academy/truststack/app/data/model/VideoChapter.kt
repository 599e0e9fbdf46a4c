package academy.truststack.app.data.model

/** A timed chapter marker in a video. */
data class VideoChapter(
    val time: String = "00:00",
    val label: String = ""
)
