/*
 * Lays out the start tab as a heading and two tappable cards. Each card only forwards its tap to
 * the callback the caller passed, so navigation stays with the caller. Both cards come from one
 * private helper and differ only in title, subtitle and action.
 */
package academy.truststack.app.ui.screens.dashboard

import academy.truststack.app.ui.theme.CanvasBase
import academy.truststack.app.ui.theme.ElectricTeal
import academy.truststack.app.ui.theme.InkSecondary
import academy.truststack.app.ui.theme.TrustCyan
import academy.truststack.app.ui.theme.TrustNavyDark
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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

/**
 * Start tab: shortcuts to the final assessment and to the certificate registry.
 */
@Composable
fun DashboardScreen(onAssessmentClick: () -> Unit, onVerifyClick: () -> Unit) {
    // Fills the screen with the canvas colour and pads 20 dp, so the texts and cards sit inset
    // from every edge.
    Column(modifier = Modifier.fillMaxSize().background(CanvasBase).padding(20.dp)) {
        Text(text = "TRUSTSTACK ACADEMY", fontSize = 11.sp, color = ElectricTeal, fontWeight = FontWeight.Bold)
        Text(text = "Dashboard", fontSize = 24.sp, fontWeight = FontWeight.Bold, color = TrustNavyDark)
        Spacer(modifier = Modifier.height(20.dp))
        // The order of these calls sets the order on screen: the assessment card first, then
        // verification.
        DashboardShortcut("Final Assessment", "Check your eligibility and take the timed exam.", onAssessmentClick)
        Spacer(modifier = Modifier.height(12.dp))
        DashboardShortcut("Verify a Certificate", "Look up a certificate ID in the official registry.", onVerifyClick)
    }
}

/**
 * The whole card is the tap target through clickable on its modifier. The title uses the accent
 * colour and the subtitle uses the secondary ink.
 */
@Composable
private fun DashboardShortcut(title: String, subtitle: String, onClick: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(modifier = Modifier.padding(18.dp)) {
            Text(text = title, fontSize = 17.sp, fontWeight = FontWeight.Bold, color = TrustCyan)
            Text(text = subtitle, fontSize = 13.sp, color = InkSecondary)
        }
    }
}
