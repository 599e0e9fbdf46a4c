/*
 * The parts of the home screen: learner header, intro, resume card, stats, course list header,
 * Brainbox banner and the enrolment badge of a course row.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.LearnerProfile
import academy.truststack.app.data.model.UnifiedCourse
import academy.truststack.app.data.model.UnifiedModule
import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.theme.GlassCard
import academy.truststack.app.ui.theme.BrainboxIndigo
import academy.truststack.app.ui.theme.BrandSky
import academy.truststack.app.ui.theme.CanvasSky
import academy.truststack.app.ui.theme.InkMuted
import academy.truststack.app.ui.theme.InkPrimary
import academy.truststack.app.ui.theme.parseCourseColor
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Without a profile, the header falls back to a stock name and an empty ID line. The two icon
 * buttons only call their callbacks.
 */
@Composable
internal fun ProfileHeader(profile: LearnerProfile?, onBrainbox: () -> Unit, onProfile: () -> Unit) {
    val name = profile?.displayName ?: "TrustStack Learner"
    Row(
        modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The avatar is a 40 dp circle, clipped before its background is drawn.
        Box(Modifier.size(40.dp).clip(CircleShape).background(BrandSky), contentAlignment = Alignment.Center) {
            // Shows the first character in upper case, so "learner" gives "L"; an empty name
            // leaves the circle blank.
            Text(name.take(1).uppercase(), color = Color.White, fontWeight = FontWeight.Black)
        }
        Column(Modifier.weight(1f)) {
            Text(name, color = InkPrimary, style = MaterialTheme.typography.titleMedium, maxLines = 1)
            // orEmpty keeps the second line present but blank when there is no profile.
            Text(profile?.id.orEmpty(), color = InkMuted, style = MaterialTheme.typography.bodyMedium.copy(fontSize = 12.sp))
        }
        IconButton(onClick = onBrainbox) { Icon(Icons.Default.Psychology, contentDescription = "Brainbox", tint = BrainboxIndigo) }
        IconButton(onClick = onProfile) { Icon(Icons.Default.Person, contentDescription = "Profile", tint = BrandSky) }
    }
}

/**
 * Totals completed modules over the given courses only, using the state's per-course counts; an
 * empty list gives 0.
 */
@Composable
internal fun HomeIntro(state: LmsUiState, profile: LearnerProfile?, isDemo: Boolean, courses: List<UnifiedCourse>) {
    val done = courses.sumOf { state.courseCompletedCount(it) }
    Column {
        Text(
            "Welcome back, ${profile?.displayName ?: "Learner"}",
            color = InkPrimary,
            style = MaterialTheme.typography.headlineMedium,
        )
        // Demo mode shows a fixed line and ignores both counts. Otherwise two courses with 3 and 4
        // completed modules read "2 courses · 7 modules completed".
        Text(
            if (isDemo) "Demo preview · Module 01 of every course is open" else "${courses.size} courses · $done modules completed",
            color = InkMuted,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Shows where to continue in one course; the caller picks both the course and the module.
 */
@Composable
internal fun ResumeCard(course: UnifiedCourse, state: LmsUiState, module: UnifiedModule, onOpenCourse: (String, Int) -> Unit) {
    // parseCourseColor turns the course's colour value into the accent used for the border, the
    // label and the button.
    val accent = parseCourseColor(course.accentColor)
    // indexOf returns -1 when the module isn't in this course's list; coercing to 0 makes Resume
    // open the first module instead of passing -1.
    val index = course.modules.indexOf(module).coerceAtLeast(0)
    GlassCard(modifier = Modifier.fillMaxWidth(), borderColor = accent.copy(alpha = 0.4f)) {
        Text("CONTINUE LEARNING", color = accent, style = MaterialTheme.typography.labelSmall)
        Text(course.title, color = InkPrimary, style = MaterialTheme.typography.titleLarge)
        // The label uses the module's own number, while the callback gets its list position; the
        // two need not agree.
        Text("Module ${module.number} · ${module.title}", color = InkMuted, style = MaterialTheme.typography.bodyMedium)
        // The percent comes from the state's courseProgressPercent for this course.
        Text("${state.courseProgressPercent(course)}% complete", color = InkMuted, style = MaterialTheme.typography.bodyMedium.copy(fontSize = 12.sp))
        Button(
            onClick = { onOpenCourse(course.slug, index) },
            modifier = Modifier.padding(top = 8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = accent),
        ) { Text("Resume") }
    }
}

@Composable
internal fun StatsStrip(isDemo: Boolean, courses: List<UnifiedCourse>) {
    // Three equal-width cards via weight 1: course count, module total and access mode.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // The module total sums every course's list, so courses of 8 and 10 modules show "18".
        listOf(
            "${courses.size}" to "Courses",
            "${courses.sumOf { it.modules.size }}" to "Modules",
            (if (isDemo) "Demo" else "Full") to "Access",
        ).forEach { (value, label) ->
            GlassCard(modifier = Modifier.weight(1f), contentPadding = PaddingValues(12.dp)) {
                Text(value, color = InkPrimary, style = MaterialTheme.typography.titleLarge)
                Text(label, color = InkMuted, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

@Composable
internal fun CoursesHeader(isDemo: Boolean, courses: List<UnifiedCourse>, onOpenAllCourses: () -> Unit) {
    // SpaceBetween pins the title to the left and the link to the right.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(if (isDemo) "Demo Courses" else "My Courses", color = InkPrimary, style = MaterialTheme.typography.titleLarge)
        // The count in "View all" is the size of the list passed in. Modifier order matters: clip
        // comes before clickable so the ripple is rounded, and padding comes after so the 6 dp
        // margin is part of the tap target.
        Text(
            "View all (${courses.size})",
            color = BrandSky,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onOpenAllCourses).padding(6.dp),
        )
    }
}

@Composable
internal fun BrainboxBanner(onOpenBrainbox: () -> Unit) {
    // The whole card is the tap target, clipped to 20 dp corners first so the ripple follows them.
    GlassCard(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).clickable(onClick = onOpenBrainbox),
        borderColor = BrainboxIndigo.copy(alpha = 0.4f),
        containerColor = CanvasSky,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The icon has no description, so accessibility services read only the two texts.
            Icon(Icons.Default.Psychology, contentDescription = null, tint = BrainboxIndigo)
            Column {
                Text("Ask Brainbox", color = BrainboxIndigo, style = MaterialTheme.typography.titleMedium)
                Text("Your AI tutor for the active module", color = InkMuted, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/**
 * Unenrolled courses show "Preview" whatever progressPct is; enrolled ones show the percent, such
 * as "40%".
 */
@Composable
internal fun EnrollmentBadge(enrolled: Boolean, progressPct: Int, accent: Color) {
    Text(
        if (enrolled) "$progressPct%" else "Preview",
        color = accent,
        fontWeight = FontWeight.ExtraBold,
        fontSize = 12.sp,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
    )
}
