/*
 * The course workspace screen. The top bar (CourseWorkspaceTopBar)
 * sits above a list holding the Computer Fundamentals congratulations card, the module card, and
 * either the locked-module card or the active facet (CourseWorkspaceItemContent). The module sheet
 * opens from the top bar. The screen owns the document picker for the Certificate of Origin and the
 * states of the credential facet's web modal and details dialog.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.LmsViewModel
import academy.truststack.app.ui.theme.InkPrimary
import academy.truststack.app.ui.theme.parseCourseColor
import academy.truststack.app.ui.theme.stripMarkdownMarkers
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CourseWorkspaceScreen(
    state: LmsUiState,
    viewModel: LmsViewModel,
    onBack: () -> Unit,
    onOpenBrainbox: () -> Unit,
    onSignOut: () -> Unit,
) {
    val course = state.activeCourse ?: return
    val module = state.activeModule ?: return
    val context = LocalContext.current
    val accent = parseCourseColor(course.accentColor)
    val record = state.moduleProgress(course.slug, module.id)
    val progressPct = state.courseProgressPercent(course)
    val showModuleSheet = remember { mutableStateOf(false) }
    val cfWebModalTitle = remember { mutableStateOf<String?>(null) }
    val cfWebModalPrintable = remember { mutableStateOf(false) }
    val cfWebModalUrl = remember { mutableStateOf<String?>(null) }
    val showCertDialog = remember { mutableStateOf(false) }
    // The Certificate of Origin upload: a PDF or an image picked with the system document picker.
    val originPickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) viewModel.uploadCfOrigin(uri)
    }

    Column(Modifier.fillMaxSize()) {
        CourseWorkspaceTopBar(state, module, accent, viewModel, onBack, onOpenBrainbox, showModuleSheet, course, progressPct)
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            if (course.slug == "computer-fundamentals" && state.cfState.isApprovedAndValid && !state.cfState.alertDismissed) {
                item { with(CredentialCongratsItem(state, viewModel)) { Content() } }
            }
            item { ModuleCardItem(course, module, accent, record, viewModel, state) }
            if (state.isModuleLocked(course, state.activeModuleIndex)) {
                item { with(LockedModuleItem(course, module, accent, viewModel, onSignOut)) { Content() } }
            } else {
                item {
                    with(
                        CourseWorkspaceItemContent(
                            state, module, accent, context, course, viewModel, onSignOut, record, progressPct,
                            originPickerLauncher, cfWebModalTitle, cfWebModalPrintable, cfWebModalUrl, showCertDialog,
                        )
                    ) { Content() }
                }
            }
        }
    }

    if (showModuleSheet.value) {
        ModalBottomSheet(onDismissRequest = { showModuleSheet.value = false }) {
            course.modules.forEachIndexed { idx, m ->
                val done = state.moduleProgress(course.slug, m.id).completed
                val lock = if (state.isModuleLocked(course, idx)) " 🔒" else ""
                Text(
                    "${m.number}. ${stripMarkdownMarkers(m.title)}${if (done) " ✓" else ""}$lock",
                    modifier = Modifier.fillMaxWidth()
                        .clickable { selectModuleAndCloseSheet(viewModel, showModuleSheet, idx) }
                        .padding(horizontal = 20.dp, vertical = 14.dp),
                    color = if (idx == state.activeModuleIndex) accent else InkPrimary,
                )
            }
        }
    }

    // The credential facet's web modal and personal-details dialog.
    CfCredentialModals(state, cfWebModalTitle, cfWebModalPrintable, cfWebModalUrl, showCertDialog)
}
