/*
 * Draws a bottom bar with one item per enum entry and keeps the caller's shared int state as the
 * single source of the selected tab. The selected index is the entry's ordinal, so the caller's
 * value matches these items only while their order stays Branches, Users, Settings, Audit. Writing
 * to the state recomposes the bar and moves the highlight.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.ui.theme.BrandSky
import academy.truststack.app.ui.theme.CanvasSky
import academy.truststack.app.ui.theme.InkMuted
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

// Bottom navigation of the global admin screen; each item selects its tab by index.
@Composable
internal fun GlobalAdminNavBarContent(
    selectedTab: MutableIntState,
) {
    NavigationBar(
        containerColor = Color(0xF5FFFFFF),
        tonalElevation = 4.dp,
    ) {
        // The item colours are built once per bar composition and shared by all four items.
        val colors = NavigationBarItemDefaults.colors(
            selectedIconColor = BrandSky,
            selectedTextColor = BrandSky,
            indicatorColor = CanvasSky,
            unselectedIconColor = InkMuted,
            unselectedTextColor = InkMuted,
        )
        GlobalAdminTab.entries.forEach { tab ->
            val selected = selectedTab.intValue == tab.ordinal
            // The click lambda is remembered per item and rebuilt only when a different state
            // object is passed in. Each lambda captures its own tab, so clicking Audit writes 3.
            val onSelect = remember(selectedTab) { { selectedTab.intValue = tab.ordinal } }
            NavigationBarItem(
                selected = selected,
                onClick = onSelect,
                icon = { Icon(tab.icon, contentDescription = tab.label) },
                label = { Text(tab.label) },
                colors = colors,
            )
        }
    }
}

/**
 * The declaration order of the entries fixes each ordinal. Reordering, inserting or removing an
 * entry changes which stored index selects which tab.
 */
private enum class GlobalAdminTab(val label: String, val icon: ImageVector) {
    Branches("Branches", Icons.Default.Storefront),
    Users("Users", Icons.Default.People),
    Settings("Settings", Icons.Default.Settings),
    Audit("Audit", Icons.Default.History),
    ;
}
