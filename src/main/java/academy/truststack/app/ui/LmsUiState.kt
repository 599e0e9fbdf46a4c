/*
 * An immutable snapshot of the learning app's screen state, whose defaults describe a fresh launch
 * that is loading with no session, plus getters that derive what the screen shows. Course
 * visibility and enrollment come from the session's demo flag and entitlement slugs. The active
 * course and module are chosen from those visible courses with fallbacks. Progress answers all
 * read one map keyed by course slug and module id.
 */
package academy.truststack.app.ui

import academy.truststack.app.data.model.AuthSession
import academy.truststack.app.data.model.BrainboxMessage
import academy.truststack.app.data.model.CertificateVerificationResult
import academy.truststack.app.data.model.CfCertificationState
import academy.truststack.app.data.model.DiscussionPost
import academy.truststack.app.data.model.ModuleProgressRecord
import academy.truststack.app.data.model.ResumePointer
import academy.truststack.app.data.model.UnifiedCourse
import academy.truststack.app.data.model.UnifiedModule
import academy.truststack.app.data.model.WorkspaceFacet

data class LmsUiState(
    val isLoading: Boolean = true,
    val session: AuthSession? = null,
    val courses: List<UnifiedCourse> = emptyList(),
    val progressMap: Map<String, ModuleProgressRecord> = emptyMap(),
    val resumePointer: ResumePointer = ResumePointer(),
    val activeCourseSlug: String = "iso-27001",
    val activeModuleIndex: Int = 0,
    val activeFacet: WorkspaceFacet = WorkspaceFacet.OVERVIEW,
    val isBusy: Boolean = false,
    val loginError: String? = null,
    val brainboxMessages: List<BrainboxMessage> = listOf(
        BrainboxMessage("welcome", false, "Hello! I'm Brainbox, grounded directly in your active TrustStack Academy module. Tap a quick prompt below or ask any question.")
    ),
    val brainboxBusy: Boolean = false,
    val discussions: Map<String, List<DiscussionPost>> = defaultDiscussions(),
    val verificationBusy: Boolean = false,
    val verificationResult: CertificateVerificationResult? = null,
    val toastMessage: String? = null,
    val cfState: CfCertificationState = CfCertificationState(),
) {
    /**
     * Without a session nothing is visible; demo sessions see every course, others only courses
     * whose slug is in their entitlements.
     */
    val visibleCourses: List<UnifiedCourse>
        get() {
            val s = session ?: return emptyList()
            return if (s.isDemo) courses else courses.filter { s.entitlements.contains(it.slug) }
        }

    /**
     * If the chosen slug is not visible, the first visible course is used, so this is null only
     * when no course is visible.
     */
    val activeCourse: UnifiedCourse?
        get() = visibleCourses.find { it.slug == activeCourseSlug } ?: visibleCourses.firstOrNull()

    /**
     * An out-of-range index falls back to the first module, e.g. index 5 in a three-module course
     * yields module 0.
     */
    val activeModule: UnifiedModule?
        get() = activeCourse?.modules?.getOrNull(activeModuleIndex) ?: activeCourse?.modules?.firstOrNull()

    /**
     * Demo sessions count as not enrolled, although they see every course.
     */
    fun isCourseEnrolled(course: UnifiedCourse): Boolean {
        val s = session ?: return false
        return !s.isDemo && s.entitlements.contains(course.slug)
    }

    /**
     * Module 0 is always open, so demo users can open only the first module of each course.
     */
    fun isModuleLocked(course: UnifiedCourse, moduleIndex: Int): Boolean {
        if (moduleIndex == 0) return false
        return !isCourseEnrolled(course)
    }

    fun progressKey(courseSlug: String, moduleId: String): String = "$courseSlug:$moduleId"

    /**
     * A missing entry yields a new default record that is not put into the map.
     */
    fun moduleProgress(courseSlug: String, moduleId: String): ModuleProgressRecord {
        return progressMap[progressKey(courseSlug, moduleId)] ?: ModuleProgressRecord(courseSlug, moduleId)
    }

    fun courseCompletedCount(course: UnifiedCourse): Int {
        return course.modules.count { moduleProgress(course.slug, it.id).completed }
    }

    fun courseProgressPercent(course: UnifiedCourse): Int {
        if (course.modules.isEmpty()) return 0
        // Integer truncation applies: 2 of 3 completed gives 66, not 67.
        return ((courseCompletedCount(course).toFloat() / course.modules.size.toFloat()) * 100).toInt()
    }

    /**
     * Counts saved records across all courses, not just the active one.
     */
    fun offlineSavedCount(): Int {
        return progressMap.values.count { it.offlineSaved }
    }
}

/** Roundtable posts by course slug before anyone posts: none. */
fun defaultDiscussions(): Map<String, List<DiscussionPost>> = emptyMap()
