/*
 * Lays out the workspace for one course module. At the top is a fixed header with the module
 * title, its position, a progress bar and the syllabus track; below it is a scrolling list of
 * sections. The caller passes in values already worked out, such as lock, enrolment and
 * percentage, so this function only decides which sections to show. Two MutableState flags are
 * shared with children and callers: the TOC button sets showModuleSheet to true, and
 * showCertDialog is only passed on to the knowledge check.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.ModuleProgressRecord
import academy.truststack.app.data.model.UnifiedCourse
import academy.truststack.app.data.model.UnifiedModule
import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.LmsViewModel
import academy.truststack.app.ui.theme.GlassBorder
import academy.truststack.app.ui.theme.GlassSurface
import academy.truststack.app.ui.theme.GlassText
import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.FormatListBulleted
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The opt-in is needed because TopAppBar and TopAppBarDefaults are marked experimental in Material
 * 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CourseWorkspaceScreenContent(
    context: Context,
    state: LmsUiState,
    accent: Color,
    viewModel: LmsViewModel,
    course: UnifiedCourse,
    module: UnifiedModule,
    record: ModuleProgressRecord,
    locked: Boolean,
    enrolled: Boolean,
    progressPct: Int,
    showModuleSheet: MutableState<Boolean>,
    showCertDialog: MutableState<Boolean>,
    onNavigateBack: () -> Unit,
    onOpenBrainbox: () -> Unit,
) {
    // The outer Column fills the screen. The header keeps its natural height, and the LazyColumn
    // below, given weight 1f, takes the remaining height and scrolls on its own.
    Column(modifier = Modifier.fillMaxSize()) {
        // Header Bar
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = GlassSurface,
            shadowElevation = 3.dp,
            border = BorderStroke(0.5.dp, GlassBorder)
        ) {
            Column {
                TopAppBar(
                    title = {
                                Column {
                            Text(module.title, fontSize = 16.sp, fontWeight = FontWeight.Bold, color = GlassText)
                            // Joins the module's orderIndex with the course's module count, so
                            // orderIndex 3 in an eight-module course reads Module 3 / 8; the index
                            // is shown as stored.
                            Text(
                                        text = "Module ${module.orderIndex} / ${course.modules.size}",
                                color = accent,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Medium,
                                fontFamily = FontFamily.Monospace
                            )
                        }
                    },
                    navigationIcon = {
                        IconButton(onClick = onNavigateBack) {
                            Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.White)
                        }
                    },
                    actions = {
                                IconButton(onClick = onOpenBrainbox) {
                            Icon(Icons.Default.AutoAwesome, contentDescription = "BrainBox AI Assistant", tint = Color(0xFF8B5CF6))
                        }
                        IconButton(onClick = { showModuleSheet.value = true }) {
                            // Opens the module sheet by setting the shared flag;
                            // selectModuleAndCloseSheet sets it back to false after a choice.
                            Icon(Icons.Default.FormatListBulleted, contentDescription = "TOC", tint = Color.White)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
                )
                        // Progress strip with syllabus track
                Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
                    // Progress arrives as a whole percentage and is scaled to the 0 to 1 fraction
                    // the indicator draws, so 45 fills 0.45 of the bar; the transparent track
                    // leaves the unfilled part blank.
                    LinearProgressIndicator(
                        progress = { progressPct / 100f },
                        modifier = Modifier.fillMaxWidth().height(3.dp),
                                color = accent,
                        trackColor = Color.Transparent
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    // Sits inside the header under the bar, so the syllabus track stays visible
                    // while the list scrolls.
                    SyllabusTrack(state, module, accent, viewModel)
                            }
                    }
        }

        // Scrollable Content Area
        LazyColumn(
            modifier = Modifier
                        .weight(1f)
                .navigationBarsPadding(),
            contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
                    // Prerequisites notice when not enrolled
            if (!enrolled) {
                // Shown first and only when not enrolled. It does not depend on the lock, so an
                // unenrolled user on a locked module sees both this notice and the lock alert.
                item {
                        EnrolledPrereqNotice(context, accent)
                }
            }

                    // Progress section overview
            item {
                            // Always present, whatever the enrolment or lock values, and it also
                            // receives the shared sheet flag.
                            CourseProgressSummary(course, state, accent, viewModel, showModuleSheet)
            }

                    // Module content, or a lock notice when the module is locked
            if (locked) {
                    // A locked module replaces both the item list and the knowledge check with
                    // this single alert, so none of the module's items are composed.
                    item {
                    LockedModuleAlert(course, module, accent, viewModel, context)
                }
            } else {
                    item {
                        CourseItemsList(state, module, accent, record, viewModel, course)
                }
                        item {
                            // Comes after the items and is the only child given progressPct and
                            // showCertDialog.
                            CourseKnowledgeCheck(state, module, accent, context, record, viewModel, course, progressPct, showCertDialog)
                }
            }
        }
    }
}
