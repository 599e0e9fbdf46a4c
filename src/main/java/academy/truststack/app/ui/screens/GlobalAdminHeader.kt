/*
 * The header of the global admin console (back to the workspaces, title, refresh, the LMS demo and
 * sign out) and the body of its status banner.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.ui.AdminViewModel
import academy.truststack.app.ui.theme.BrandSky
import academy.truststack.app.ui.theme.InkMuted
import academy.truststack.app.ui.theme.InkPrimary
import academy.truststack.app.ui.theme.StatusSuccess
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One row of controls above the console. The view model gets refresh and sign-out directly, while
 * leaving for the workspaces or for the LMS demo goes through the two callbacks.
 */
@Composable
internal fun GlobalAdminHeader(
    adminViewModel: AdminViewModel,
    onSwitchToFullDemo: () -> Unit,
    onBackToWorkspaces: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // In GlobalAdminScreen this callback closes any open web workspace and selects tab 0.
        IconButton(onClick = onBackToWorkspaces) {
            Icon(Icons.Default.GridView, contentDescription = "Workspaces", tint = BrandSky)
        }
        // Weight 1 lets the titles take the free width, which pushes the actions to the row's
        // right end.
        Column(modifier = Modifier.weight(1f)) {
            Text("Global Admin", color = InkPrimary, fontSize = 18.sp, fontWeight = FontWeight.Black)
            Text("Founder console", color = InkMuted, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
        }
        // Reloads through the view model; nothing local changes here.
        IconButton(onClick = { adminViewModel.refreshAll() }) {
            Icon(Icons.Default.Refresh, contentDescription = "Refresh", tint = InkMuted)
        }
        // GlobalAdminScreen passes its onEnterLmsDemo here.
        TextButton(onClick = onSwitchToFullDemo) {
            Text("LMS demo", color = BrandSky, fontWeight = FontWeight.Bold)
        }
        // Signing out resets the admin state, which brings back the sign-in gate.
        IconButton(onClick = { adminViewModel.signOut {} }) {
            Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Sign out", tint = InkMuted)
        }
    }
}

/**
 * Only the row inside the banner: a success icon, the message taking the free width, and a close
 * icon.
 */
@Composable
internal fun GlobalAdminScreenBannerContent(banner: String) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The leading icon has no description, so accessibility services skip it and read the
        // message.
        Icon(Icons.Default.CheckCircle, contentDescription = null, tint = StatusSuccess)
        Text(
            banner,
            modifier = Modifier.weight(1f),
            color = StatusSuccess,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // This close icon is a plain Icon with no click handler, so a tap to dismiss must be
        // handled by whatever holds this row.
        Icon(Icons.Default.Close, contentDescription = "Dismiss", tint = StatusSuccess)
    }
}
