/*
 * Shows a fixed list of study topics as cards on a scrolling screen under a back bar. The list is
 * a file-level constant, so nothing is loaded and every visit shows the same five cards. onBack
 * goes straight to the top bar.
 */
package academy.truststack.app.ui.screens.guides

import academy.truststack.app.ui.screens.BackTopBar
import academy.truststack.app.ui.theme.CanvasBase
import academy.truststack.app.ui.theme.InkSecondary
import academy.truststack.app.ui.theme.TrustNavyDark
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The study notes shown on this tab: title to summary.
private val studyNotes = listOf(
    "Hardware basics" to "CPU, memory, storage and how the parts of a computer work together.",
    "Operating systems" to "Files, processes, users and permissions.",
    "Networks and the internet" to "IP addresses, DNS, the web and how data travels.",
    "Security essentials" to "Passwords, updates, phishing and safe habits online.",
    "Productivity software" to "Documents, spreadsheets and presentations."
)

/**
 * Study notes for the final assessment, one card per topic.
 */
@Composable
fun StudyGuidesScreen(onBack: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize().background(CanvasBase)) {
        BackTopBar("Study Notes", onBack)
        // LazyColumn composes cards as they scroll into view. It has only horizontal padding, so
        // vertical spacing comes from each card's own 6 dp padding.
        LazyColumn(modifier = Modifier.padding(horizontal = 16.dp)) {
            // Each Pair is destructured into title and summary. Adding a topic needs only a new
            // pair in studyNotes.
            items(studyNotes) { (title, summary) ->
                Card(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(text = title, fontWeight = FontWeight.Bold, color = TrustNavyDark)
                        Text(text = summary, fontSize = 13.sp, color = InkSecondary)
                    }
                }
            }
        }
    }
}
