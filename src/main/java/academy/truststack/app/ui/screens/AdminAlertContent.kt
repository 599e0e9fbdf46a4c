/*
 * The body of one LMS alert card: title and status, the message, audience, revision and
 * acknowledgements, and the action that fits the status: Publish for a draft or expired alert,
 * Expire for a published one.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.AdminAlertRecord
import academy.truststack.app.ui.theme.BrandSky
import academy.truststack.app.ui.theme.InkMuted
import academy.truststack.app.ui.theme.InkPrimary
import academy.truststack.app.ui.theme.InkSecondary
import academy.truststack.app.ui.theme.StatusSuccess
import academy.truststack.app.ui.theme.StatusWarning
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun AdminAlertContent(
    alert: AdminAlertRecord,
    onToggleAlert: (AdminAlertRecord, String) -> Unit,
) {
    val published = alert.status.equals("published", ignoreCase = true)
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                alert.title,
                modifier = Modifier.weight(1f),
                color = InkPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            Text(
                alert.status.uppercase(),
                color = if (published) StatusSuccess else StatusWarning,
                fontSize = 10.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
        Text(alert.body, color = InkSecondary, fontSize = 13.sp)
        val audience = if (alert.audienceValue.isBlank()) alert.audienceType else "${alert.audienceType}: ${alert.audienceValue}"
        Text(
            "Audience $audience · Revision ${alert.revision} · ${alert.ackCount} acknowledged",
            color = InkMuted,
            fontSize = 11.sp,
        )
        if (published) {
            OutlinedButton(
                onClick = AdminAlertExpireAction(onToggleAlert, alert),
                shape = RoundedCornerShape(12.dp),
            ) {
                Text("Expire")
            }
        } else {
            Button(
                onClick = AdminAlertPublishAction(onToggleAlert, alert),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = BrandSky),
            ) {
                Text("Publish")
            }
        }
    }
}
