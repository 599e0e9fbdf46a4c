/*
 * Renders a course's modules as a header row plus a horizontal lazy row of module cards, inside a
 * lazy list item. For each module it combines the portal unlock check with a rule about the
 * previous module and enrollment progress to decide whether the card is shown as locked, and which
 * status label to use. The "Full List" link only sets the shared showModuleSheet flag, so whoever
 * owns that state must show the sheet. A card tap records the tap time on the view model and then
 * selects the module.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.UnifiedCourse
import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.LmsViewModel
import academy.truststack.app.ui.theme.InkMuted
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * All inputs are captured at construction, so a new instance is needed whenever the course, state
 * or accent changes.
 */
internal class CourseModuleStrip(
    private val course: UnifiedCourse,
    private val state: LmsUiState,
    private val accent: Color,
    private val viewModel: LmsViewModel,
    private val showModuleSheet: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                // The count is always the full modules list size. Only kind "cdpo" switches the
                // wording to study days.
                Text(
                    if (course.kind == "cdpo") "ALL STUDY DAYS (${course.modules.size})" else "ALL MODULES (${course.modules.size})",
                    color = InkMuted,
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontSize = 10.5.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 0.8.sp,
                    ),
                )
                // clip comes before clickable so the ripple stays inside the rounded shape.
                // padding comes after it, so the padded area also takes taps.
                Text(
                    "Full List ↗",
                    color = accent,
                    style = MaterialTheme.typography.labelLarge.copy(
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.Black,
                    ),
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .clickable { showModuleSheet.value = true }
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                )
            }
            val modules = course.modules
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Module ids serve as LazyRow keys, so they must be distinct within one course.
                itemsIndexed(modules, key = { _, m -> m.id }) { _, module ->
                    // A module with no progress entry falls back to a default LessonProgress, so
                    // it reads as not started.
                    val progress = state.progress[module.lessonRef] ?: LessonProgress()
                    // This is the one-based step shown on the card. For example, the third module
                    // gives 3.
                    val stepNumber = modules.indexOf(module) + 1
                    // This is the view-model-side access check. It is also what tells "Not in
                    // current access" apart from a plain lock.
                    val portalUnlocked = state.isModuleUnlocked(module, course)
                    // getOrNull(stepNumber - 2) is the previous module. For the first module that index
                    // is -1, so the result is null and the check defaults to true. Otherwise the
                    // status must be ACTIVE, and this offering's enrollment progressPct (0 when no
                    // enrollment matches) must be at least the previous module's orderIndex. For
                    // example, progressPct 40 and orderIndex 3 passes.
                    val prevUnlocked = modules.getOrNull(stepNumber - 2)?.let { prev ->
                        state.status == EnrollmentStatus.ACTIVE &&
                            (state.enrollments.firstOrNull { en -> en.offeringId == course.offeringId }?.progressPct ?: 0) >= prev.orderIndex
                    } ?: true
                    // Either failed check locks the card.
                    val visualLocked = !portalUnlocked || !prevUnlocked
                    val started = progress.attempts > 0
                    // The tap time is stored before selectModule is called, so it is already set
                    // when selection runs.
                    CourseModuleItem(
                        stepIndex = stepNumber,
                        module = module,
                        isActive = state.activeModuleId == module.id,
                        isLocked = visualLocked,
                        progress = progress,
                        accent = accent,
                        onClick = {
                            viewModel.earlySelectTapTime = System.currentTimeMillis()
                            viewModel.selectModule(module.id)
                        },
                        status = when {
                            // This branch is checked first, so a module outside portal access
                            // never shows as plain "Locked".
                            !portalUnlocked -> "Not in current access"
                            // Reaching this branch means only the previous-module rule failed.
                            visualLocked -> "Locked"
                            progress.completed -> "Completed"
                            started -> "Resume"
                            else -> "Start"
                        },
                        // A passed lesson whose watch window is still open is not complete yet.
                        statusPass = visualLocked || (progress.completed && !progress.pendingTimeFulfillment),
                        hasAsset = module.assetRef.isNotBlank(),
                        contentType = module.contentType,
                        courseProgress = course.progressPct,
                        orderIndex = module.orderIndex,
                        hoursFulfilled = progress.hoursFulfilled,
                        isPendingCompletion = progress.pendingTimeFulfillment,
                    )
                }
            }
        }

    }
}
