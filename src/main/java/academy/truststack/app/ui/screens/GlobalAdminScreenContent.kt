/*
 * Renders the global admin screen as one column: a bordered header surface, a thin progress bar
 * while data loads, a tappable status banner, and then the body of whichever of four tabs
 * `selectedTab` selects. The caller owns all navigation state. This function reads and writes the
 * selected tab, the three per-tab filters and the active web workspace through the
 * `MutableIntState` and `MutableState` holders it is handed. Data comes only from `uiState`, and
 * user actions are forwarded to `adminViewModel`. Workspace picks from the tabs either move to
 * another tab with a preset filter or set `activeWebWorkspace` for the caller to act on.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.FOUNDER_WORKSPACES
import academy.truststack.app.data.model.FounderWorkspaceItem
import academy.truststack.app.ui.AdminUiState
import academy.truststack.app.ui.AdminViewModel
import academy.truststack.app.ui.theme.BrandSky
import academy.truststack.app.ui.theme.CanvasSky
import academy.truststack.app.ui.theme.GlassBorder
import academy.truststack.app.ui.theme.GlassSurfaceSolid
import academy.truststack.app.ui.theme.StatusSuccess
import academy.truststack.app.ui.theme.StatusSuccessBg
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * State holders are passed in rather than created here, so tab and filter choices outlive this
 * composable and any writes made below are visible to the caller.
 */
@Composable
internal fun GlobalAdminScreenContent(
    innerPadding: PaddingValues,
    selectedTab: MutableIntState,
    operationsFilter: MutableIntState,
    commsFilter: MutableIntState,
    analyticsFilter: MutableIntState,
    adminViewModel: AdminViewModel,
    uiState: AdminUiState,
    activeWebWorkspace: MutableState<FounderWorkspaceItem?>,
    onSwitchToFullDemo: () -> Unit,
    onBackToWorkspaces: () -> Unit,
) {
    // Safe-drawing insets keep the content clear of system bars and cutouts; from `innerPadding`
    // only the bottom value is applied, and its top and side values are ignored.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(bottom = innerPadding.calculateBottomPadding()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = GlassSurfaceSolid,
            border = BorderStroke(1.dp, GlassBorder),
            shadowElevation = 2.dp,
        ) {
            // The header gets the view model and both navigation callbacks, so it can trigger
            // actions without this function handling them.
            GlobalAdminHeader(
                adminViewModel = adminViewModel,
                onSwitchToFullDemo = onSwitchToFullDemo,
                onBackToWorkspaces = onBackToWorkspaces,
            )
        }

        // The bar appears only while `loading` is true; at 2dp high it sits between the header
        // and the banner without pushing the tab content far down.
        if (uiState.loading) {
            LinearProgressIndicator(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(2.dp),
                color = BrandSky,
                trackColor = CanvasSky,
            )
        }

        // The banner is drawn only when `noticeMessage` is non-null, and a tap anywhere on it calls
        // `clearBanner` on the view model.
        uiState.noticeMessage?.let { banner ->
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .clickable { adminViewModel.clearBanner() },
                shape = RoundedCornerShape(12.dp),
                color = StatusSuccessBg,
                border = BorderStroke(1.dp, StatusSuccess.copy(alpha = 0.35f)),
            ) {
                GlobalAdminScreenBannerContent(banner = banner)
            }
        }

        // Only values 0 to 3 draw a tab body; any other value leaves just the header, progress bar
        // and banner.
        when (selectedTab.intValue) {
            0 -> {
                // The filter is written before the tab index, so the target tab first draws with
                // the chosen filter. For example, picking "finance" sets `operationsFilter` to 1
                // and then `selectedTab` to 1, which opens Operations on its second filter.
                AdminOverviewTab(
                    uiState = uiState,
                    onSelectWorkspace = { workspace ->
                        // Known workspaces jump to a tab and filter; any other one opens as a web workspace
                        when (workspace.id) {
                            "students", "learners" -> {
                                operationsFilter.intValue = 0
                                selectedTab.intValue = 1
                            }
                            "finance" -> {
                                operationsFilter.intValue = 1
                                selectedTab.intValue = 1
                            }
                            "scholarships" -> {
                                operationsFilter.intValue = 2
                                selectedTab.intValue = 1
                            }
                            "access" -> {
                                operationsFilter.intValue = 3
                                selectedTab.intValue = 1
                            }
                            "lms-alerts" -> {
                                commsFilter.intValue = 0
                                selectedTab.intValue = 2
                            }
                            "newsletter" -> {
                                commsFilter.intValue = 1
                                selectedTab.intValue = 2
                            }
                            "operations" -> {
                                // "operations" leads to the Analytics tab (index 3), not the
                                // Operations tab, and shares analytics filter 0 with "analytics".
                                analyticsFilter.intValue = 0
                                selectedTab.intValue = 3
                            }
                            "analytics" -> {
                                analyticsFilter.intValue = 0
                                selectedTab.intValue = 3
                            }
                            else -> activeWebWorkspace.value = workspace
                        }
                    },
                )
            }
            1 -> {
                // The current filter is passed down as a plain Int, and changes come back through
                // `onFilterChange`. Status updates go straight to `updateStudentStatus` with the
                // student id and the new status.
                AdminOperationsTab(
                    uiState = uiState,
                    filter = operationsFilter.intValue,
                    onFilterChange = { operationsFilter.intValue = it },
                    onUpdateStatus = { id, status -> adminViewModel.updateStudentStatus(id, status) },
                )
            }
            2 -> {
                // The four alert fields are passed to `createAlert` unchanged and in the same
                // order. When `onSelectWorkspace` gets an id that is not in `FOUNDER_WORKSPACES`,
                // `firstOrNull` yields null, which clears `activeWebWorkspace` instead of keeping
                // the previous workspace.
                AdminCommsTab(
                    uiState = uiState,
                    filter = commsFilter.intValue,
                    onFilterChange = { commsFilter.intValue = it },
                    onCreateAlert = { title, body, audienceType, audienceValue ->
                        adminViewModel.createAlert(title, body, audienceType, audienceValue)
                    },
                    onToggleAlert = { alert, status ->
                        adminViewModel.toggleAlertStatus(alert, status)
                    },
                    onSelectWorkspace = { id ->
                        activeWebWorkspace.value = FOUNDER_WORKSPACES.firstOrNull { it.id == id }
                    },
                )
            }
            3 -> {
                // Workspace selection uses the same id lookup as the Comms tab, so an unknown id
                // here also sets `activeWebWorkspace` to null.
                AdminAnalyticsTab(
                    uiState = uiState,
                    filter = analyticsFilter.intValue,
                    onFilterChange = { analyticsFilter.intValue = it },
                    onSelectWorkspace = { id ->
                        activeWebWorkspace.value = FOUNDER_WORKSPACES.firstOrNull { it.id == id }
                    },
                )
            }
        }
    }
}
