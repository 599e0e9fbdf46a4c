package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.UnifiedModule
import academy.truststack.app.ui.theme.GlassCard
import academy.truststack.app.ui.theme.InkPrimary
import academy.truststack.app.ui.theme.InkSecondary
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

/** The video facet: the lesson video's details and chapters; watching opens its address. */
@Composable
internal fun VideoFacet(module: UnifiedModule, accent: Color, onUrl: (String) -> Unit) {
    GlassCard(modifier = Modifier.fillMaxWidth(), borderColor = accent.copy(alpha = 0.25f)) {
        val video = module.video
        if (video == null) {
            Text("No video for this module yet.", color = InkSecondary)
            return@GlassCard
        }
        // A YouTube id stands in when the video has no address of its own.
        val url = video.url.ifBlank { "https://www.youtube.com/watch?v=${video.youtubeId}" }
        Text(video.title.ifBlank { module.title }, style = MaterialTheme.typography.titleMedium, color = InkPrimary)
        Text(listOf(video.duration, video.provider).filter { it.isNotBlank() }.joinToString(" · "), style = MaterialTheme.typography.labelSmall, color = accent)
        Button(
            onClick = { onUrl(url) },
            modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = accent),
        ) { Text("Watch video") }
        if (video.chapters.isNotEmpty()) Text("Chapters", style = MaterialTheme.typography.titleSmall, color = InkPrimary)
        video.chapters.forEach { chapter ->
            Row(Modifier.fillMaxWidth().clickable { onUrl(url) }.padding(vertical = 6.dp)) {
                Text(chapter.time, modifier = Modifier.width(56.dp), fontFamily = FontFamily.Monospace, color = accent)
                Text(chapter.label, color = InkSecondary)
            }
        }
    }
}
