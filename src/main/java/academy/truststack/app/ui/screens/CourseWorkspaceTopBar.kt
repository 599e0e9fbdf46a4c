/*
 * Draws the course workspace header as a column with two parts: a row of back button, course title
 * with progress bar, BrainBox shortcut and structure button, then a sideways-scrolling strip with
 * one chip per WorkspaceFacet constant. The composable keeps no state of its own. Back and
 * BrainBox clicks go straight to the caller's lambdas. The structure button only writes true into
 * the caller-owned showModuleSheetState, so showing and dismissing the sheet stays with the
 * caller. Each chip gets state, module, accent and viewModel unchanged, so facet handling lives in
 * WorkspaceFacetChip.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.UnifiedCourse
import academy.truststack.app.data.model.UnifiedModule
import academy.truststack.app.data.model.WorkspaceFacet
import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.LmsViewModel
import academy.truststack.app.ui.theme.BrainboxIndigo
import academy.truststack.app.ui.theme.GlassBorder
import academy.truststack.app.ui.theme.InkPrimary
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Top bar of the course workspace: back, course progress, BrainBox, module structure and the facet tabs. */
@Composable
internal fun CourseWorkspaceTopBar(
    state: LmsUiState,
    module: UnifiedModule,
    accent: Color,
    viewModel: LmsViewModel,
    onNavigateBack: () -> Unit,
    onOpenBrainbox: () -> Unit,
    showModuleSheetState: MutableState<Boolean>,
    course: UnifiedCourse,
    progressPct: Int,
) {
    // statusBarsPadding comes before the fixed padding, so the 12 dp and 10 dp gaps are measured
    // from below the status bar rather than overlapping it.
    Column(
        modifier = Modifier.fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The clip comes before clickable so the touch ripple is cut to the same 12 dp rounded
            // corners as the Surface shape, inside a fixed 38 dp square.
            Surface(
                modifier = Modifier.size(38.dp).clip(RoundedCornerShape(12.dp)).clickable(onClick = onNavigateBack),
                shape = RoundedCornerShape(12.dp),
                color = Color.White,
                border = BorderStroke(1.dp, GlassBorder)
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back",
                    modifier = Modifier.padding(horizontal = 10.dp),
                    tint = InkPrimary
                )
            }

            // weight(1f) gives this column all the width left after the three fixed-height
            // buttons, so a long course title is cut off with an ellipsis on one line instead of
            // pushing the buttons off screen.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = course.title,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Black, fontSize = 14.sp),
                    color = InkPrimary
                )
                Spacer(Modifier.height(4.dp))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Worked values for the progress lambda: progressPct 45 gives 0.45, 130 gives
                    // 1.3 and is clamped to a full bar at 1.0, and -5 is clamped to an empty bar
                    // at 0.0.
                    LinearProgressIndicator(
                        // Percentage mapped to 0..1 for the indicator
                        progress = { (progressPct / 100f).coerceIn(0f, 1f) },
                        modifier = Modifier.weight(1f).height(6.dp).clip(RoundedCornerShape(999.dp)),
                        color = accent,
                        trackColor = Color(0xFFE2E8F0),
                        strokeCap = StrokeCap.Round
                    )
                    // The label prints progressPct exactly as passed, without the 0..1 clamping
                    // that the bar applies.
                    Text(
                        text = "$progressPct%",
                        style = MaterialTheme.typography.labelSmall,
                        color = accent
                    )
                }
            }

            // Same 38 dp clipped square as the back button, but with a light indigo fill and a
            // BrainboxIndigo border at 25 percent alpha to set the BrainBox entry apart.
            Surface(
                modifier = Modifier.size(38.dp).clip(RoundedCornerShape(12.dp)).clickable(onClick = onOpenBrainbox),
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFEEF2FF),
                border = BorderStroke(1.dp, BrainboxIndigo.copy(alpha = 0.25f))
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.Chat,
                    contentDescription = "BrainBox",
                    modifier = Modifier.padding(horizontal = 10.dp),
                    tint = BrainboxIndigo
                )
            }

            // Only the height is fixed, so this button grows to fit its label. The click always
            // sets the flag to true and never toggles it, so closing the module sheet must reset
            // showModuleSheetState elsewhere.
            Surface(
                modifier = Modifier.height(38.dp).clip(RoundedCornerShape(12.dp)).clickable(onClick = { showModuleSheetState.value = true }),
                shape = RoundedCornerShape(12.dp),
                color = Color.White,
                border = BorderStroke(1.dp, GlassBorder)
            ) {
                Text("Struct", modifier = Modifier.padding(horizontal = 10.dp, vertical = 10.dp), style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Black), color = InkPrimary)
            }
        }

        // LazyRow composes only the chips in view and scrolls when the facets are wider than the
        // screen, with 7 dp between chips.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(7.dp)) {
            // entries lists every enum constant in declaration order, so adding a WorkspaceFacet
            // constant adds a chip at that position with no change here.
            items(WorkspaceFacet.entries) { facet ->
                WorkspaceFacetChip(
                    facet = facet,
                    state = state,
                    module = module,
                    accent = accent,
                    viewModel = viewModel
                )
            }
        }
    }
}
