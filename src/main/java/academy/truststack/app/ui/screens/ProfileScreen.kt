package academy.truststack.app.ui.screens

import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.theme.ExecutiveGlassCanvas
import academy.truststack.app.ui.theme.glassBorder
import academy.truststack.app.ui.theme.glassSurface
import academy.truststack.app.ui.theme.inkPrimary
import academy.truststack.app.ui.theme.parseCourseColor
import academy.truststack.app.ui.theme.statusError
import academy.truststack.app.ui.theme.statusErrorBg
import academy.truststack.app.ui.theme.statusSuccess
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

@Composable
fun ProfileScreen(
    state: LmsUiState,
    onVerifyCredential: (String) -> Unit,
    onSignOut: () -> Unit,
) {
    val learner = state.session?.learner
    // The initial value is computed only once and then restored across recreation, so a learner
    // who loads after first composition does not replace the fallback id already in the field.
    val verifyId = rememberSaveable { mutableStateOf(learner?.id ?: "TSA-2026-88F4A2") }
    val previewCourseTitle = rememberSaveable { mutableStateOf<String?>(null) }

    ExecutiveGlassCanvas(color = statusSuccess) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = glassSurface,
                border = BorderStroke(0.5.dp, glassBorder),
                shadowElevation = 2.dp
            ) {
                // The status bar padding sits inside the Surface, so the glass background reaches
                // behind the status bar while the title and button sit below it.
                Row(
                    modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 16.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "Learner Profile & Vault",
                        color = inkPrimary,
                        style = MaterialTheme.typography.titleLarge
                    )
                    
                    // Clipping comes before clickable so the ripple stays inside the rounded
                    // corners.
                    Surface(
                        modifier = Modifier.clip(RoundedCornerShape(10.dp)).clickable { onSignOut() },
                        color = statusErrorBg,
                        shape = RoundedCornerShape(10.dp),
                        border = BorderStroke(1.dp, statusError.copy(alpha = 0.28f))
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Sign out", tint = statusError, modifier = Modifier.size(14.dp))
                            Text("Log Out", color = statusError, style = MaterialTheme.typography.labelMedium)
                        }
                    }
                }
            }

            // The weight makes the list fill the height left under the header bar, and imePadding
            // keeps the verify field above the keyboard.
            LazyColumn(
                modifier = Modifier.weight(1f).imePadding(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                item {
                    profileHeader(learner)
                }

                item {
                    profileDetails(state, previewCourseTitle, learner)
                }

                item {
                    verifyCredential(state, verifyId, onVerifyCredential)
                }

                item {
                    courseList(state)
                }
            }
        }
    }

    // A non-null title means the preview dialog is open; since that title is saved, the dialog
    // reopens after recreation until it is dismissed.
    if (previewCourseTitle.value != null) {
        // Courses are matched by title, and the first match wins; if none matches, the dialog
        // falls back to the success accent.
        val targetCourse = state.courses.find { it.title == previewCourseTitle.value }
        val cColor = if (targetCourse != null) parseCourseColor(targetCourse.accentColor) else statusSuccess
        
        CertificatePreviewDialog(
            learnerName = learner?.displayName ?: "TrustStack Learner",
            learnerId = learner?.id ?: "TSA-2026-88F4A2",
            courseTitle = previewCourseTitle.value!!,
            courseColor = cColor,
            onDismiss = {
                previewCourseTitle.value = null
            }
        )
    }
}
