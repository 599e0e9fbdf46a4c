/*
 * Renders the learner profile screen: a fixed top bar with a sign-out action over a scrolling list
 * of a summary card, a details and certificate card, a credential verification item and a course
 * progress card, all read from one LmsUiState. ProfileScreen owns just two saveable values: the ID
 * being verified and the title of the course whose certificate preview is open. The details card
 * writes a course title into the preview state, and ProfileScreen resolves that title back to a
 * course and shows the certificate dialog, whose dismiss clears it again. Sign-out and
 * verification are passed up through callbacks.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.LearnerProfile
import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.theme.GlassCard
import academy.truststack.app.ui.theme.ExecutiveGlassCanvas
import academy.truststack.app.ui.theme.GlassBorder
import academy.truststack.app.ui.theme.GlassSurface
import academy.truststack.app.ui.theme.InkMuted
import academy.truststack.app.ui.theme.InkPrimary
import academy.truststack.app.ui.theme.InkSecondary
import academy.truststack.app.ui.theme.parseCourseColor
import academy.truststack.app.ui.theme.StatusError
import academy.truststack.app.ui.theme.StatusErrorBg
import academy.truststack.app.ui.theme.StatusSuccess
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Apart from the two saveable values, everything shown comes from state, and the two callbacks are
 * the only way this screen reports what the user did.
 */
@Composable
fun ProfileScreen(
    state: LmsUiState,
    onVerifyCredential: (String) -> Unit,
    onSignOut: () -> Unit,
) {
    // Null when there is no session or the session carries no learner; the cards then show
    // placeholder text instead of hiding.
    val learner = state.session?.learner
    // Starts with the signed-in learner's ID, or a fixed sample ID when there is none. The
    // initializer runs only once per saved entry, so a learner who signs in later does not replace
    // an ID already held here.
    val verifyId = rememberSaveable { mutableStateOf(learner?.id ?: "TSA-2026-88F4A2") }
    // Title of the course whose certificate is being previewed; null means no dialog, and saving
    // it keeps an open dialog across configuration changes.
    val previewCourseTitle = rememberSaveable { mutableStateOf<String?>(null) }

    ExecutiveGlassCanvas(color = StatusSuccess) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // Sits outside the LazyColumn so it stays in place while the cards scroll.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = GlassSurface,
                border = BorderStroke(0.5.dp, GlassBorder),
                shadowElevation = 2.dp
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 16.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "Learner Profile & Vault",
                        color = InkPrimary,
                        style = MaterialTheme.typography.titleLarge
                    )
                    
                    // Clipping before clickable keeps the ripple inside the rounded shape; a tap
                    // calls onSignOut straight away, with no confirmation step here.
                    Surface(
                        modifier = Modifier.clip(RoundedCornerShape(10.dp)).clickable { onSignOut() },
                        color = StatusErrorBg,
                        shape = RoundedCornerShape(10.dp),
                        border = BorderStroke(1.dp, StatusError.copy(alpha = 0.28f))
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Sign out", tint = StatusError, modifier = Modifier.size(14.dp))
                            Text("Log Out", color = StatusError, style = MaterialTheme.typography.labelMedium)
                        }
                    }
                }
            }

            // weight(1f) gives the list all height left under the top bar, and imePadding lifts
            // its content above the keyboard while the verification field is edited.
            LazyColumn(
                modifier = Modifier.weight(1f).imePadding(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                item {
                    LearnerSummaryCard(learner)
                }

                item {
                    // Gets the MutableState itself, not its value, so its buttons can open the
                    // dialog by writing a title into it.
                    LearnerDetailsCard(state, previewCourseTitle, learner)
                }

                item {
                    // Shares verifyId with this screen, so the typed ID lives in ProfileScreen's
                    // saved state.
                    CredentialVerificationItem(state, verifyId, onVerifyCredential)
                }

                item {
                    CourseProgressCard(state)
                }
            }
        }
    }

    // Drawn after the canvas, so the dialog appears whenever a title is set, whatever the list is
    // showing.
    if (previewCourseTitle.value != null) {
        // Searches all courses, not only visible ones; with duplicate titles the first match wins,
        // and with no match the dialog still opens, colored StatusSuccess.
        val targetCourse = state.courses.find { it.title == previewCourseTitle.value }
        val courseColor = if (targetCourse != null) parseCourseColor(targetCourse.accentColor) else StatusSuccess
        
        CertificatePreviewDialog(
            learnerName = learner?.displayName ?: "TrustStack Learner",
            learnerId = learner?.id ?: "TSA-2026-88F4A2",
            courseTitle = previewCourseTitle.value!!,
            courseColor = courseColor,
            onDismiss = {
                previewCourseTitle.value = null
            }
        )
    }
}

/** Avatar with the learner's initials, name, learner ID and status. */
@Composable
private fun LearnerSummaryCard(learner: LearnerProfile?) {
    // Same fallback name as the certificate dialog, so a view with no learner shows one consistent
    // name.
    val name = learner?.displayName ?: "TrustStack Learner"
    GlassCard(modifier = Modifier.fillMaxWidth(), containerColor = GlassSurface) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            Box(Modifier.size(52.dp).clip(CircleShape).background(StatusSuccess), contentAlignment = Alignment.Center) {
                // Splits on single spaces, drops empty pieces left by repeated spaces, keeps the
                // first two words and upper-cases each first character: "ada  lovelace king" gives
                // "AL".
                Text(
                    name.split(" ").filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() },
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            Column {
                Text(name, color = InkPrimary, style = MaterialTheme.typography.titleMedium)
                // With no learner the ID slot reads "Not signed in" rather than a blank line.
                Text(learner?.id ?: "Not signed in", color = InkSecondary, style = MaterialTheme.typography.bodySmall)
                Text(learner?.status ?: "", color = StatusSuccess, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/** The learner's details, and a certificate preview for every course whose modules are all done. */
@Composable
private fun LearnerDetailsCard(state: LmsUiState, previewCourseTitle: MutableState<String?>, learner: LearnerProfile?) {
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Text("LEARNER DETAILS", color = InkMuted, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.height(6.dp))
        // Label and value pairs, drawn in this order; any value may be null when no learner is
        // present.
        listOf(
            "Email" to learner?.email,
            "Learner ID" to learner?.id,
            "Track" to learner?.tracks,
            "Enrolled" to learner?.enrolledOn,
        ).forEach { (label, value) ->
            Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(label, color = InkSecondary, style = MaterialTheme.typography.bodySmall)
                // Null and blank values both fall back to a dash: "  " becomes null through
                // ifBlank, then "—".
                Text(value?.ifBlank { null } ?: "—", color = InkPrimary, style = MaterialTheme.typography.bodySmall)
            }
        }
        HorizontalDivider(Modifier.padding(vertical = 10.dp), color = GlassBorder)
        Text("CERTIFICATE VAULT", color = InkMuted, style = MaterialTheme.typography.labelSmall)
        // A course counts only if it has modules and its percent is exactly 100, so a course with
        // no modules never unlocks a certificate whatever its percent.
        val completed = state.visibleCourses.filter { it.modules.isNotEmpty() && state.courseProgressPercent(it) == 100 }
        // Shown only when nothing is complete, in which case the loop below draws no rows.
        if (completed.isEmpty()) {
            Text(
                "Complete every module of a course to unlock its certificate.",
                color = InkSecondary,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(top = 6.dp),
            )
        }
        completed.forEach { course ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(course.title, color = InkPrimary, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                // Stores the title, not the course; ProfileScreen looks the course up again by
                // title to pick the dialog's color.
                TextButton(onClick = { previewCourseTitle.value = course.title }) {
                    Text("Preview certificate", color = parseCourseColor(course.accentColor))
                }
            }
        }
    }
}

/** Progress of each course the learner can see. */
@Composable
private fun CourseProgressCard(state: LmsUiState) {
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Text("MY COURSES", color = InkMuted, style = MaterialTheme.typography.labelSmall)
        // One block per visible course; with none visible the card shows only its heading.
        state.visibleCourses.forEach { course ->
            val pct = state.courseProgressPercent(course)
            Spacer(Modifier.height(10.dp))
            Text(course.title, color = InkPrimary, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(4.dp))
            LinearProgressIndicator(
                progress = { pct / 100f },
                modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
                color = parseCourseColor(course.accentColor),
                trackColor = GlassBorder,
            )
            Text(
                "${state.courseCompletedCount(course)}/${course.modules.size} modules · $pct%",
                color = InkSecondary,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/** A preview of the certificate of completion for one course. */
@Composable
private fun CertificatePreviewDialog(
    learnerName: String,
    learnerId: String,
    courseTitle: String,
    courseColor: Color,
    onDismiss: () -> Unit,
) {
    // Tapping outside and pressing Close both call onDismiss, which in ProfileScreen clears the
    // preview title and so removes the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close", color = courseColor) } },
        text = {
            Column(
                Modifier.fillMaxWidth().border(2.dp, courseColor, RoundedCornerShape(12.dp)).padding(18.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text("CERTIFICATE OF COMPLETION", color = courseColor, style = MaterialTheme.typography.labelMedium)
                Text("This certifies that", color = InkSecondary, style = MaterialTheme.typography.bodySmall)
                Text(learnerName, color = InkPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                Text("has completed", color = InkSecondary, style = MaterialTheme.typography.bodySmall)
                // Centered because a long course title may wrap onto several lines.
                Text(courseTitle, color = InkPrimary, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
                Text("Learner ID: $learnerId", color = InkMuted, style = MaterialTheme.typography.labelSmall)
                Text("TrustStack Academy", color = courseColor, style = MaterialTheme.typography.labelMedium)
            }
        },
    )
}
