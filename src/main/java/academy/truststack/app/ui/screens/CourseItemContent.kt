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
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/**
 * Item content for a lazy list; each call renders one course card.
 */
private class CourseItemContent(
    private val items: List<UnifiedCourse>,
    private val state: LmsUiState,
    private val onOpenCourse: (UnifiedCourse) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must lie within items or this throws, so the lazy list has to be sized from this
        // same list.
        val course = items[index]
        val accentColor = parseCourseColor(course.accentColor)
        val courseEnrolled = state.isCourseEnrolled(course)
        // Clipping comes before clickable is chained on, so the press ripple stays inside the 20dp
        // rounded corners.
        val modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp))
        // Click handler is kept across recompositions until the callback or the course changes
        val openCourse = remember(onOpenCourse, course) { { onOpenCourse(course) } }
        GlassCard(
            modifier = modifier.clickable(onClick = openCourse),
            content = { CourseCardBody(colorBase = accentColor, course = course, isEnrolled = courseEnrolled) }
        )
    }
}
