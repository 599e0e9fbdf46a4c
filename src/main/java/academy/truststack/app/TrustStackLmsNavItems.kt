/*
 * Draws four bottom bar tabs: home, courses, brainbox and profile. A tab is selected when the
 * current route equals its route. Every tab navigates with the same back stack options and shares
 * one color set. Labels come from LmsStrings built from the current LocalLmsPortal value, so they
 * follow that value on recomposition.
 */
package academy.truststack.app

import academy.truststack.app.ui.lms.LmsStrings
import academy.truststack.app.ui.theme.BrandSky
import academy.truststack.app.ui.theme.CanvasSky
import academy.truststack.app.ui.theme.InkMuted
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

/**
 * As a RowScope extension it must be called inside a row such as a NavigationBar. A null
 * currentRoute matches no tab, so none is shown as selected.
 */
@Composable
fun RowScope.TrustStackLmsNavItems(
    currentRoute: String?,
    navController: NavHostController,
) {
    // Built once and passed to all four items, so every tab uses the same selected and unselected
    // colors.
    val colors = NavigationBarItemDefaults.colors(
        selectedIconColor = BrandSky,
        selectedTextColor = BrandSky,
        indicatorColor = CanvasSky,
        unselectedIconColor = InkMuted,
        unselectedTextColor = InkMuted,
    )
    NavigationBarItem(
        selected = currentRoute == "home",
        onClick = {
            navController.navigate("home") {
                // Popping back to home without inclusive keeps home at the root, so switching tabs
                // never grows the back stack. With saveState, the popped tab's state is kept for
                // later.
                popUpTo("home") { saveState = true }
                // Tapping the tab that is already on top reuses that entry instead of pushing a
                // second copy.
                launchSingleTop = true
                // Home stays at the root and is never popped, so it has no saved state of its own:
                // restoring here would bring back a popped tab's stack instead of home.
            }
        },
        icon = {
            Icon(
                imageVector = Icons.Default.Home,
                contentDescription = LmsStrings(LocalLmsPortal.current).home,
            )
        },
        label = { Text(LmsStrings(LocalLmsPortal.current).home) },
        colors = colors,
    )
    NavigationBarItem(
        selected = currentRoute == "courses",
        onClick = {
            navController.navigate("courses") {
                // Uses the same options as the home tab. For example, tapping this tab from
                // brainbox pops brainbox down to home, saving its state, and then pushes courses.
                popUpTo("home") { saveState = true }
                launchSingleTop = true
                // Coming back to a tab restores the state saved when it was popped.
                restoreState = true
            }
        },
        icon = {
            Icon(
                imageVector = Icons.Default.MenuBook,
                contentDescription = LmsStrings(LocalLmsPortal.current).courses,
            )
        },
        label = { Text(LmsStrings(LocalLmsPortal.current).courses) },
        colors = colors,
    )
    NavigationBarItem(
        selected = currentRoute == "brainbox",
        onClick = {
            navController.navigate("brainbox") {
                popUpTo("home") { saveState = true }
                launchSingleTop = true
                restoreState = true
            }
        },
        icon = {
            Icon(
                imageVector = Icons.Default.Psychology,
                contentDescription = LmsStrings(LocalLmsPortal.current).brainbox,
            )
        },
        label = { Text(LmsStrings(LocalLmsPortal.current).brainbox) },
        colors = colors,
    )
    NavigationBarItem(
        selected = currentRoute == "profile",
        onClick = {
            navController.navigate("profile") {
                popUpTo("home") { saveState = true }
                launchSingleTop = true
                restoreState = true
            }
        },
        icon = {
            Icon(
                imageVector = Icons.Default.Person,
                contentDescription = LmsStrings(LocalLmsPortal.current).profile,
            )
        },
        label = { Text(LmsStrings(LocalLmsPortal.current).profile) },
        colors = colors,
    )
}
