package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.UnifiedCourse
import academy.truststack.app.ui.LmsUiState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Renders the course at [index] as a progress row card. */
@Composable
fun LazyItemScope.CourseItemContent(
    index: Int,
    items: List<UnifiedCourse>,
    state: LmsUiState,
    onOpenCourse: (UnifiedCourse, String?) -> Unit,
) {
    val course = items[index]
    val courseEnrolled = state.isCourseEnrolled(course)
    val courseCompletedCount = state.courseCompletedCount(course)
    val courseProgressPercent = state.courseProgressPercent(course)
    // Keyed on both callback and course, so the click lambda is rebuilt only when either changes;
    // it always passes null as the second argument.
    val onClick = remember(onOpenCourse, course) { { onOpenCourse(course, null) } }
    CourseProgressRowCard(course, courseEnrolled, courseCompletedCount, courseProgressPercent, onClick)
}
