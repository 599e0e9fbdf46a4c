/*
 * Shows the reason from a device verification result as a centered, padded, dark red caption.
 */
package academy.truststack.app

import academy.truststack.app.data.local.DeviceAuthorityGuard
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Only the reason string of the result is read, so its other fields never change what appears
 * here.
 */
@Composable
fun DeviceAuthReasonText(deviceAuth: DeviceAuthorityGuard.VerificationResult) {
    Text(
        text = deviceAuth.reason,
        color = Color(0xFF991B1B),
        fontSize = 13.sp,
        modifier = Modifier.padding(16.dp),
        textAlign = TextAlign.Center,
    )
}
