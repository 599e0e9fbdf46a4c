/*
 * The workspaces of the global admin console. Those with a nativeTab open that tab of the console
 * (their ids are the ones GlobalAdminScreenContent switches on); the others are pages of the web
 * admin site, opened at their path in a WebView.
 */
package academy.truststack.app.data.model

val FOUNDER_WORKSPACES: List<FounderWorkspaceItem> = listOf(
    FounderWorkspaceItem("students", "People", "Students", "Learner roster and access status.", "/admin/global/students", "#0284C7", nativeTab = 1),
    FounderWorkspaceItem("scholarships", "People", "Scholarships", "Scholarship applicants.", "/admin/global/scholarships", "#7C3AED", nativeTab = 1),
    FounderWorkspaceItem("access", "People", "Staff access", "Staff roles and scopes.", "/admin/global/access", "#0D9488", nativeTab = 1),
    FounderWorkspaceItem("finance", "Revenue", "Finance", "Payments and revenue total.", "/admin/global/finance", "#059669", nativeTab = 1),
    FounderWorkspaceItem("lms-alerts", "Communications", "LMS alerts", "Create, publish and expire learner alerts.", "/admin/global/lms-alerts", "#B45309", nativeTab = 2),
    FounderWorkspaceItem("newsletter", "Communications", "Newsletter", "Newsletter subscribers.", "/admin/global/newsletter", "#0891B2", nativeTab = 2),
    FounderWorkspaceItem("welcome-emails", "Communications", "Welcome emails", "Welcome email templates.", "/admin/global/welcome-emails", "#0891B2"),
    FounderWorkspaceItem("email-messages", "Communications", "Email messages", "Messages sent to learners.", "/admin/global/email-messages", "#0891B2"),
    FounderWorkspaceItem("career-badges", "Credentials", "Career badges", "Issued career badges.", "/admin/global/career-badges", "#7C3AED"),
    FounderWorkspaceItem("verify", "Credentials", "Verify", "Certificate verification.", "/verify", "#047857"),
    FounderWorkspaceItem("cms", "Content", "CMS", "Site content.", "/admin/global/cms", "#475569"),
    FounderWorkspaceItem("articles", "Content", "Articles", "Articles and posts.", "/admin/global/articles", "#475569"),
    FounderWorkspaceItem("operations", "Insights", "Operations", "Site traffic at a glance.", "/admin/global/operations", "#4F46E5", nativeTab = 3),
    FounderWorkspaceItem("analytics", "Insights", "Analytics", "Visits, pages and countries.", "/admin/global/analytics", "#4F46E5", nativeTab = 3),
    FounderWorkspaceItem("audit-logs", "Insights", "Audit logs", "The full audit log.", "/admin/global/audit-logs", "#4F46E5"),
)
