/*
 * Renders the learner home screen: a profile header fixed above a scrolling list of intro, resume
 * card, stats, course list and Brainbox banner. HomeScreen works out which course and module to
 * resume from the state's resume pointer, tints the whole canvas with that course's accent, and
 * hands the state and navigation callbacks to section composables that each fill one list item.
 * CourseProgressRowCard is a clickable course row that takes counts already computed by its caller
 * and only draws them.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.LearnerProfile
import academy.truststack.app.data.model.UnifiedCourse
import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.theme.ExecutiveGlassCanvas
import academy.truststack.app.ui.theme.GlassCard
import academy.truststack.app.ui.theme.BrandSky
import academy.truststack.app.ui.theme.GlassBorder
import academy.truststack.app.ui.theme.GlassSurface
import academy.truststack.app.ui.theme.InkMuted
import academy.truststack.app.ui.theme.InkPrimary
import academy.truststack.app.ui.theme.parseCourseColor
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun HomeScreen(
    state: LmsUiState,
    onOpenCourse: (String, Int) -> Unit,
    onOpenAllCourses: () -> Unit,
    onOpenBrainbox: () -> Unit,
    onOpenProfile: () -> Unit,
) {
    val profile: LearnerProfile? = state.session?.learner
    // A missing session gives null, and null == true is false, so the screen is treated as
    // non-demo.
    val isDemo = state.session?.isDemo == true
    val courses = state.visibleCourses
    // Falls back to the first visible course when the resume pointer matches none.
    val resumeCourse = courses.firstOrNull { it.slug == state.resumePointer.courseSlug } ?: courses.firstOrNull()
    // getOrNull lets an out-of-range index fall back safely. For example, index 5 in a
    // three-module course gives null, so the first module is used. A course with no modules leaves
    // this null.
    val resumeModule =
        resumeCourse?.modules?.getOrNull(state.resumePointer.moduleIndex)
            ?: resumeCourse?.modules?.firstOrNull()
    // With no visible courses there is nothing to parse, so the canvas uses BrandSky.
    val accent = resumeCourse?.let { parseCourseColor(it.accentColor) } ?: BrandSky

    ExecutiveGlassCanvas(color = accent) {
        Column(modifier = Modifier.fillMaxSize()) {
            Surface(modifier = Modifier.fillMaxWidth(), color = GlassSurface, shadowElevation = 2.dp, border = BorderStroke(0.5.dp, GlassBorder)) {
                ProfileHeader(
                    profile = profile,
                    onBrainbox = onOpenBrainbox,
                    onProfile = onOpenProfile,
                )
            }

            // weight(1f) gives the list only the height left under the header, so the header stays
            // put and just the list scrolls.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                item { HomeIntro(state, profile, isDemo, courses) }

                // The resume card is left out when the course list is empty or the chosen course
                // has no modules.
                if (resumeCourse != null && resumeModule != null) {
                    item {
                        ResumeCard(resumeCourse, state, resumeModule, onOpenCourse)
                    }
                }

                item { StatsStrip(isDemo, courses) }

                item { CoursesHeader(isDemo, courses, onOpenAllCourses) }

                // Items are keyed by slug so Compose keeps each row's state when the list changes.
                // Slugs must therefore be unique within visibleCourses, because lazy lists reject
                // duplicate keys.
                items(courses.size, key = { courses[it].slug }) { index ->
                    CourseListItem(courses, state, onOpenCourse, index)
                }

                item { BrainboxBanner(onOpenBrainbox) }
            }
        }
    }
}

/**
 * Draws one course row from caller-supplied values: enrolled flag, completed module count and a
 * whole-number percentage. Tapping anywhere on the card calls onClick.
 */
@Composable
internal fun CourseProgressRowCard(
    course: UnifiedCourse,
    enrolled: Boolean,
    completedCount: Int,
    progressPct: Int,
    onClick: () -> Unit,
) {
    val accent = parseCourseColor(course.accentColor)
    // Clipping comes before clickable so the touch ripple stays inside the rounded corners.
    GlassCard(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .clickable(onClick = onClick),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.size(9.dp).clip(CircleShape).background(accent))
                    Text(
                        text = course.category.uppercase(),
                        color = InkMuted,
                        style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp),
                    )
                }
                Spacer(Modifier.height(4.dp))
                Text(text = course.title, color = InkPrimary, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.ExtraBold))
                Spacer(Modifier.height(2.dp))
                // With 3 completed, 10 modules, kind "cdpo" and level "Beginner", this reads "3/10
                // Days · Beginner". Any other kind says Modules instead.
                Text(
                    text = "$completedCount/${course.modules.size} ${if (course.kind == "cdpo") "Days" else "Modules"} · ${course.level}",
                    color = InkMuted,
                    style = MaterialTheme.typography.bodyMedium.copy(fontSize = 12.sp),
                )
            }
            Spacer(Modifier.width(8.dp))
            Surface(shape = RoundedCornerShape(10.dp), color = accent.copy(alpha = 0.14f)) {
                EnrollmentBadge(enrolled, progressPct, accent)
            }
        }
        Spacer(Modifier.height(10.dp))
        // Progress is clamped, so 150 becomes 1.0 and a negative percentage becomes 0. The lambda
        // form reads the value when the bar is drawn.
        LinearProgressIndicator(
            progress = { (progressPct / 100f).coerceIn(0f, 1f) },
            modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(999.dp)),
            color = accent,
            trackColor = Color(0xFFE2E8F0),
            strokeCap = StrokeCap.Round,
        )
    }
}
