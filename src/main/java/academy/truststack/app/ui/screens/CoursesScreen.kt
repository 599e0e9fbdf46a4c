/*
 * Shows the course catalogue as a filter header above a scrolling list, both fed by one in-memory
 * filter of state.visibleCourses. The header receives the saveable search text and category code
 * and changes them. Each change recomposes the screen and reruns the filter. Opening a course is
 * left to CourseListItem and the caller's onOpenCourse.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.theme.ExecutiveGlassCanvas
import academy.truststack.app.ui.theme.BrandSky
import academy.truststack.app.ui.theme.GlassBorder
import academy.truststack.app.ui.theme.GlassSurface
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun CoursesScreen(
    state: LmsUiState,
    onOpenCourse: (String) -> Unit
) {
    // Both values survive configuration changes; "all" means no category filter.
    val search = rememberSaveable { mutableStateOf("") }
    val selectedCategory = rememberSaveable { mutableStateOf("all") }

    val isDemo = state.session?.isDemo == true
    val visibleCourses = state.visibleCourses

    // Chips keep this fixed order and appear only for codes present in the visible courses, so an
    // unlisted code gets no chip. The "all" count is the unfiltered total: five visible courses
    // give "My Courses (5)" whatever the search says.
    val categories = buildList {
        val typeSuffix = if (isDemo) "All Demo" else "My Courses"
        add("all" to "$typeSuffix (${visibleCourses.size})")

        val codes = visibleCourses.map { it.categoryCode }.toSet()
        if (codes.contains("executive")) add("executive" to "Executive & Audit")
        if (codes.contains("defense")) add("defense" to "Defense & Cloud")
        if (codes.contains("offensive")) add("offensive" to "Offensive & Systems")
        if (codes.contains("foundations")) add("foundations" to "Foundations & Core")
        if (codes.contains("web")) add("web" to "Web & AI Dev")
    }

    // A course must pass both tests. The query is trimmed and lowercased, so "  Cloud " matches
    // the subtitle "Cloud Security", and a blank query matches every course.
    val filtered = visibleCourses.filter { course ->
        val categoryOk = selectedCategory.value == "all" || course.categoryCode == selectedCategory.value
        val haystack = "${course.title} ${course.subtitle} ${course.category} ${course.level}".lowercase()
        val queryOk = search.value.isBlank() || haystack.contains(search.value.trim().lowercase())
        categoryOk && queryOk
    }

    ExecutiveGlassCanvas(Modifier, BrandSky) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // Search and category filter header
            Surface(
                modifier = Modifier
                    .fillMaxWidth(),
                color = GlassSurface,
                border = BorderStroke(0.5.dp, GlassBorder),
                shadowElevation = 2.dp
            ) {
                CoursesScreenHeader(
                    searchState = search,
                    categories = categories,
                    selectedCategoryState = selectedCategory,
                    isDemo = isDemo,
                    filtered = filtered
                )
            }

            // weight(1f) gives the list the height left under the header.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Slugs must be unique within the list, because LazyColumn throws on duplicate
                // keys.
                items(filtered, key = { it.slug }) { course ->
                    CourseListItem(course, state, onOpenCourse)
                }
            }
        }
    }
}
