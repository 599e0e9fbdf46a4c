package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.UnifiedModule
import academy.truststack.app.data.model.WorkspaceFacet
import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.LmsViewModel
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** One facet tab of the workspace top bar; tapping it selects that facet. */
@Composable
internal fun WorkspaceFacetChip(
    facet: WorkspaceFacet,
    state: LmsUiState,
    module: UnifiedModule,
    accent: Color,
    viewModel: LmsViewModel,
) {
    FilterChip(
        selected = state.activeFacet == facet,
        onClick = { viewModel.selectFacet(facet) },
        label = { Text(facet.label) },
        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = accent, selectedLabelColor = Color.White),
    )
}
