/*
 * Builds lazy-list rows for courses through two paths. Home's CourseListItem goes through
 * CourseProgressRowItem, which reads enrollment, completed count and progress percent from
 * LmsUiState and passes them to CourseProgressRowCard. The courses screen's CourseListItem wraps
 * its one course in a single-item CourseCardItem and invokes it at index 0, which draws a
 * GlassCard around CourseCardBody. In both paths the click lambda is remembered, keyed on the
 * callback and the course.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.UnifiedCourse
import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.theme.GlassCard
import academy.truststack.app.ui.theme.parseCourseColor
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import academy.truststack.app.ui.theme.InkMuted
import academy.truststack.app.ui.theme.InkPrimary
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The invoke operator is an extension on LazyItemScope, so callers must bring it into scope with
 * `with(...)`, as the courses screen's CourseListItem does.
 */
private class CourseCardItem(
    private val items: List<UnifiedCourse>,
    private val state: LmsUiState,
    private val onOpenCourse: (UnifiedCourse) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie inside items or this throws; the single-item wrapper always passes 0.
        val course = items[index]
        val accentColor = parseCourseColor(course.accentColor)
        val courseEnrolled = state.isCourseEnrolled(course)
        // The clip comes before the clickable added below, so the click indication stays inside
        // the 20dp rounded corners.
        val modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp))
        // Click handler is kept across recompositions until the callback or the course changes
        val openCourse = remember(onOpenCourse, course) { { onOpenCourse(course) } }
        GlassCard(
            modifier = modifier.clickable(onClick = openCourse),
            content = { CourseCardBody(colorBase = accentColor, course = course, isEnrolled = courseEnrolled) }
        )
    }
}

/** Renders the course at [index] as a progress row card. */
@Composable
fun LazyItemScope.CourseProgressRowItem(
    index: Int,
    items: List<UnifiedCourse>,
    state: LmsUiState,
    onOpenCourse: (UnifiedCourse, String?) -> Unit,
) {
    val course = items[index]
    val courseEnrolled = state.isCourseEnrolled(course)
    val courseCompletedCount = state.courseCompletedCount(course)
    val courseProgressPercent = state.courseProgressPercent(course)
    // The second argument is always null here; the home CourseListItem ignores it and opens module
    // 0.
    val onClick = remember(onOpenCourse, course) { { onOpenCourse(course, null) } }
    CourseProgressRowCard(course, courseEnrolled, courseCompletedCount, courseProgressPercent, onClick)
}

/** Home's course row: the progress card of the course at [index], opened at its first module. */
@Composable
fun LazyItemScope.CourseListItem(items: List<UnifiedCourse>, state: LmsUiState, onOpenCourse: (String, Int) -> Unit, index: Int) =
    CourseProgressRowItem(index, items, state) { course, _ -> onOpenCourse(course.slug, 0) }

/** The courses screen's card of one course. */
@Composable
fun LazyItemScope.CourseListItem(course: UnifiedCourse, state: LmsUiState, onOpenCourse: (String) -> Unit) =
    with(CourseCardItem(listOf(course), state) { onOpenCourse(it.slug) }) { invoke(0) }

/**
 * Emits its Row and Texts straight into the caller's content slot, so how they stack depends on
 * the hosting container.
 */
@Composable
internal fun CourseCardBody(colorBase: Color, course: UnifiedCourse, isEnrolled: Boolean) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        // A 9dp dot in the course's accent colour sits before the category label.
        Box(modifier = Modifier.size(9.dp).clip(CircleShape).background(colorBase))
        Text(course.category.uppercase(), color = InkMuted, style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp))
    }
    Text(course.title, color = InkPrimary, style = MaterialTheme.typography.titleMedium)
    Text(course.subtitle, color = InkMuted, style = MaterialTheme.typography.bodyMedium.copy(fontSize = 12.sp), maxLines = 2)
    // Example: a non-enrolled course with 5 modules and level "Beginner" shows "5 Modules ·
    // Beginner · Module 01 open", tinted with the accent colour.
    Text(
        "${course.modules.size} Modules · ${course.level} · ${if (isEnrolled) "Enrolled" else "Module 01 open"}",
        color = colorBase,
        style = MaterialTheme.typography.labelLarge.copy(fontSize = 12.sp),
    )
}
