/*
 * The card that congratulates a Computer Fundamentals learner once the certificate is approved
 * and valid; it offers to open the credential facet or to dismiss the card.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.ui.theme.GlassCard
import academy.truststack.app.ui.theme.InkPrimary
import academy.truststack.app.ui.theme.InkSecondary
import academy.truststack.app.ui.theme.StatusSuccess
import academy.truststack.app.ui.theme.StatusSuccessBg

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Celebration
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun CfCongratulatoryMessageAlertCard(
    learnerDisplayName: String,
    certificateId: String,
    allCompleted: Boolean,
    onViewCredential: () -> Unit,
    onDismiss: () -> Unit,
) {
    GlassCard(modifier = Modifier.fillMaxWidth(), borderColor = StatusSuccess, containerColor = StatusSuccessBg) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Icon(Icons.Default.Celebration, contentDescription = null, tint = StatusSuccess)
            Text("Congratulations, $learnerDisplayName!", color = InkPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        }
        Text(
            "Your Computer Fundamentals certificate $certificateId is approved and valid.",
            color = InkPrimary,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            if (allCompleted) "Your official certificate is ready to view and print."
            else "Complete the three social steps in the credential tab to collect your official certificate.",
            color = InkSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onViewCredential, colors = ButtonDefaults.buttonColors(containerColor = StatusSuccess)) {
                Text("View Credential")
            }
            TextButton(onClick = onDismiss) { Text("Dismiss") }
        }
    }
}
