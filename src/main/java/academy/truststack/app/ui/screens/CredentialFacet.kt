/*
 * The credential facet of the course workspace. Every course shows its completion (completed
 * modules, progress percent). For a verified Computer Fundamentals learner it also shows the
 * certification state (Certificate of Origin, final assessment, certificate, the three social
 * steps) with the actions the workspace passes in as callbacks.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.CfCertificationState
import academy.truststack.app.data.model.UnifiedCourse
import academy.truststack.app.ui.theme.GlassCard
import academy.truststack.app.ui.theme.InkPrimary
import academy.truststack.app.ui.theme.InkSecondary
import academy.truststack.app.ui.theme.StatusError
import academy.truststack.app.ui.theme.StatusSuccess

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Stacks a completion card over an optional certification card. The facet only lays out what it is
 * given: every figure and every action comes from the caller, and the callbacks pass unchanged to
 * CfCertificationCard.
 */
@Composable
internal fun CredentialFacet(
    course: UnifiedCourse,
    completedCount: Int,
    progressPct: Int,
    accent: Color,
    computerFundamentalsCertVerified: Boolean,
    learnerDisplayName: String,
    cfState: CfCertificationState,
    onRefresh: () -> Unit,
    onPickOriginPdf: () -> Unit,
    onRequestCert: () -> Unit,
    onCompleteFacebook: () -> Unit,
    onCompleteX: () -> Unit,
    onShareBadge: () -> Unit,
    onOfficialCert: () -> Unit,
    onOpenPersonalDetails: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        GlassCard(modifier = Modifier.fillMaxWidth()) {
            Text("Course credential", color = InkPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // Falls back to the course title when the deliverable is empty or only whitespace.
            Text(course.deliverable.ifBlank { course.title }, color = InkSecondary, style = MaterialTheme.typography.bodyMedium)
            // The two counts are shown as given and aren't checked against each other, so 3 of 10
            // modules at 30 reads "3 / 10 modules completed · 30%".
            Text(
                "$completedCount / ${course.modules.size} modules completed · $progressPct%",
                color = InkPrimary,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The percent is scaled to the 0..1 range the indicator takes and then clamped, so 130
            // fills the bar and -5 leaves it empty. The text above still shows the raw number.
            LinearProgressIndicator(
                progress = { (progressPct / 100f).coerceIn(0f, 1f) },
                modifier = Modifier.fillMaxWidth(),
                color = accent,
            )
        }
        // Both conditions must hold; any other slug, or an unverified learner, shows the
        // completion card alone.
        if (course.slug == "computer-fundamentals" && computerFundamentalsCertVerified) {
            CfCertificationCard(
                accent, learnerDisplayName, cfState, onRefresh, onPickOriginPdf, onRequestCert,
                onCompleteFacebook, onCompleteX, onShareBadge, onOfficialCert, onOpenPersonalDetails,
            )
        }
    }
}

/**
 * Renders the certification as ordered steps. Each step is a check row from CfStep with its status
 * line and, for most steps, a button from CfActionButton. Every flag and message is read from cf,
 * and every tap goes straight to a callback.
 */
@Composable
private fun CfCertificationCard(
    accent: Color,
    learnerDisplayName: String,
    cf: CfCertificationState,
    onRefresh: () -> Unit,
    onPickOriginPdf: () -> Unit,
    onRequestCert: () -> Unit,
    onCompleteFacebook: () -> Unit,
    onCompleteX: () -> Unit,
    onShareBadge: () -> Unit,
    onOfficialCert: () -> Unit,
    onOpenPersonalDetails: () -> Unit,
) {
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Computer Fundamentals certification",
                modifier = Modifier.weight(1f),
                color = InkPrimary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            // While loading, the spinner takes the refresh button's place, so no refresh can start
            // from this card until the current load ends.
            if (cf.loading) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                IconButton(onClick = onRefresh) { Icon(Icons.Default.Refresh, contentDescription = "Refresh certification status") }
            }
        }
        Text("Certificate holder: $learnerDisplayName", color = InkSecondary, style = MaterialTheme.typography.bodySmall)
        // Each message appears only when non-null, and both can appear at once, success first.
        cf.statusMessage?.let { Text(it, color = StatusSuccess, style = MaterialTheme.typography.bodySmall) }
        cf.errorMessage?.let { Text(it, color = StatusError, style = MaterialTheme.typography.bodySmall) }

        // The step is done only for the exact string "approved"; any other value, or null, leaves
        // it unchecked.
        CfStep("1. Certificate of Origin", cf.originStatus == "approved")
        // A null status reads "not uploaded"; a non-null one is printed as it is.
        Text("Status: ${cf.originStatus ?: "not uploaded"}", color = InkSecondary, style = MaterialTheme.typography.bodySmall)
        if (cf.originReviewNote.isNotBlank()) {
            Text(cf.originReviewNote, color = InkSecondary, style = MaterialTheme.typography.bodySmall)
        }
        // While cf.uploading is true the button is disabled and relabelled, so a second pick can't
        // start during an upload.
        CfActionButton(if (cf.uploading) "Uploading…" else "Upload Certificate of Origin", accent, enabled = !cf.uploading, onClick = onPickOriginPdf)

        CfStep("2. Final assessment", cf.finalPassed)
        Text(
            when {
                // Passing outranks eligibility: a score of 85 reads "Passed with 85%", and a null
                // score reads just "Passed".
                cf.finalPassed -> "Passed" + (cf.finalScore?.let { " with $it%" } ?: "")
                cf.finalEligible -> "Eligible to take the final assessment"
                else -> "Not yet eligible"
            },
            color = InkSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
        // This button stays enabled whatever the eligibility text says.
        CfActionButton("Open Final Assessment", accent, onClick = onRequestCert)

        // The step is checked only for the exact status "valid".
        CfStep("3. Certificate", cf.certificateStatus == "valid")
        // The ID decides the line. With no ID it reads "Not issued yet" whatever the status is.
        // With an ID but a null status, the status shows as "pending".
        Text(
            cf.certificateId?.let { "$it · ${cf.certificateStatus ?: "pending"}" } ?: "Not issued yet",
            color = InkSecondary,
            style = MaterialTheme.typography.bodySmall,
        )

        // The three social steps take their checks from cf.socialUnlock, and their outlined
        // buttons stay enabled after a step is done.
        CfStep("Follow us on Facebook", cf.socialUnlock.followedFacebook)
        CfActionButton("Follow on Facebook", accent, outlined = true, onClick = onCompleteFacebook)
        CfStep("Follow us on X", cf.socialUnlock.followedX)
        CfActionButton("Follow on X", accent, outlined = true, onClick = onCompleteX)
        CfStep("Share your badge", cf.socialUnlock.sharedBadge)
        CfActionButton("Share Badge", accent, outlined = true, onClick = onShareBadge)

        CfActionButton("View Official Certificate", accent, onClick = onOfficialCert)
        CfActionButton("Personal Details", accent, outlined = true, onClick = onOpenPersonalDetails)
    }
}

/**
 * A single check row: a filled check in the success colour when done, and an empty circle
 * otherwise.
 */
@Composable
private fun CfStep(label: String, done: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Only the done icon gets a description, such as "1. Certificate of Origin done". The
        // empty circle has none, so accessibility services treat it as decorative.
        Icon(
            if (done) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked,
            contentDescription = if (done) "$label done" else null,
            tint = if (done) StatusSuccess else InkSecondary,
            modifier = Modifier.size(18.dp),
        )
        Text(label, color = InkPrimary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * A full-width action button with 12 dp corners. Outlined buttons show the label in the accent
 * colour; filled ones use the accent as the container and keep the default label colour.
 */
@Composable
private fun CfActionButton(label: String, accent: Color, enabled: Boolean = true, outlined: Boolean = false, onClick: () -> Unit) {
    if (outlined) {
        OutlinedButton(onClick = onClick, enabled = enabled, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
            Text(label, color = accent)
        }
    } else {
        Button(
            onClick = onClick,
            enabled = enabled,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = accent),
        ) { Text(label) }
    }
}
