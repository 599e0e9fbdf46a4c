/*
 * Draws the top section of a course list, switching its title and subtitle wording on isDemo. The
 * count badge reports the size of the list it is given and does no filtering of its own. The
 * search field and the category chips write straight into MutableState objects owned by the
 * caller. Any change to those states recomposes whoever reads them, and that reader is where the
 * filtering takes effect.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.UnifiedCourse
import academy.truststack.app.ui.theme.BrandSky
import academy.truststack.app.ui.theme.CanvasSky
import academy.truststack.app.ui.theme.GlassBorder
import academy.truststack.app.ui.theme.InkMuted
import academy.truststack.app.ui.theme.InkPrimary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Header of the courses screen: title, course count badge, search field and category chips.
@Composable
internal fun CoursesScreenHeader(
    searchState: MutableState<String>,
    categories: List<Pair<String, String>>,
    selectedCategoryState: MutableState<String>,
    isDemo: Boolean,
    filtered: List<UnifiedCourse>,
) {
    // statusBarsPadding comes before padding, so the 16dp horizontal and 12dp vertical insets are
    // added below the status bar height rather than overlapping it.
    Column(Modifier.fillMaxWidth().statusBarsPadding().padding(16.dp, 12.dp), Arrangement.spacedBy(10.dp), Alignment.Start) {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            // weight(1f) gives this column all the width the badge leaves, so long text ellipsizes
            // instead of pushing the badge off the right edge.
            Column(Modifier.weight(1f).padding(end = 8.dp), Arrangement.Top) {
                // maxLines = 1 with Ellipsis keeps the header row a fixed height whichever title
                // is chosen.
                Text(
                    if (isDemo) {
                        "Demo LMS Platforms"
                    } else {
                        "My Enrolled Courses"
                    }, maxLines = 1, overflow = TextOverflow.Ellipsis, color = InkPrimary, style = MaterialTheme.typography.titleLarge)
                // copy(fontSize = 12.sp) overrides only the size of bodyMedium and keeps its other
                // typography settings.
                Text(
                    if (isDemo) {
                        "Demo preview · Module 01 open for evaluation"
                    } else {
                        "Paid courses linked to your learner account"
                    }, maxLines = 1, overflow = TextOverflow.Ellipsis, color = InkMuted, style = MaterialTheme.typography.bodyMedium.copy(fontSize = 12.sp))
            }
            // A 999dp radius is far beyond half the badge height, so the corners clamp and the
            // badge renders as a full pill.
            Surface(shape = RoundedCornerShape(999.dp), color = CanvasSky) {
                // The number comes from filtered.size, so it follows the current search text and
                // category rather than the total course count.
                Text(
                    "${filtered.size} courses",
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
                )
            }
        }
        // The field is controlled: it shows searchState.value and writes every edit back, so the
        // two never differ; no keyboardActions are set, so the Search key adds no callback of its
        // own.
        OutlinedTextField(
            searchState.value,
            { searchState.value = it },
            Modifier.fillMaxWidth(),
            placeholder = { Text("Search courses") },
            leadingIcon = {
                Icon(
                    Icons.Rounded.Search,
                    contentDescription = "Search",
                    modifier = Modifier.size(20.dp),
                    tint = InkMuted
                )
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = Color.White,
                unfocusedContainerColor = Color.White,
                focusedBorderColor = BrandSky,
                unfocusedBorderColor = GlassBorder
            )
        )
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each pair is used as (key, label); first is compared with and stored into
            // selectedCategoryState, and second is only displayed. With the state at "all", only
            // chips whose first is "all" appear selected. Tapping a selected chip stores the same
            // key again, so it stays selected.
            items(categories) { category ->
                FilterChip(
                    selected = selectedCategoryState.value == category.first,
                    onClick = { selectedCategoryState.value = category.first },
                    label = { Text(category.second) }
                )
            }
        }
    }
}
