package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.DiscussionPost
import academy.truststack.app.ui.theme.GlassCard
import academy.truststack.app.ui.theme.InkPrimary
import academy.truststack.app.ui.theme.InkSecondary
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The roundtable facet: the course's discussion (newest first) and a box to post to it. */
@Composable
internal fun RoundtableFacet(discussions: List<DiscussionPost>, accent: Color, onPost: (String) -> Unit) {
    var text by remember { mutableStateOf("") }
    GlassCard(modifier = Modifier.fillMaxWidth(), borderColor = accent.copy(alpha = 0.25f)) {
        Text("ROUNDTABLE", style = MaterialTheme.typography.labelSmall, color = accent)
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Share an insight") },
        )
        Button(
            onClick = { onPost(text); text = "" },
            enabled = text.isNotBlank(),
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = accent),
        ) { Text("Post") }
        discussions.forEach { post ->
            HorizontalDivider()
            Column(Modifier.padding(vertical = 8.dp)) {
                Text("${post.author} · ${post.timestamp}", style = MaterialTheme.typography.labelSmall, color = accent)
                Text(post.body, style = MaterialTheme.typography.bodyMedium, color = InkPrimary)
            }
        }
        if (discussions.isEmpty()) Text("No posts yet. Start the discussion.", color = InkSecondary)
    }
}
