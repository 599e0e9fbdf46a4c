/*
 * The global admin console (route admin_dashboard). It creates the AdminViewModel and checks the
 * admin session on entry. Signed out, it shows the sign-in gate: email and password, or Google
 * sign-in inside a WebView whose cookies are then copied into the network client. Signed in, it
 * shows the console: a Scaffold with the bottom bar and the tab content. A web workspace opens in a
 * WebView over the console. An expired session (any read answering 401) brings the gate back.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.FounderWorkspaceItem
import academy.truststack.app.data.remote.TrustStackNetwork
import academy.truststack.app.ui.AdminUiState
import academy.truststack.app.ui.AdminViewModel
import academy.truststack.app.ui.theme.CanvasBase
import academy.truststack.app.ui.theme.BrandSky
import academy.truststack.app.ui.theme.InkMuted
import academy.truststack.app.ui.theme.InkPrimary
import academy.truststack.app.ui.theme.StatusError
import android.annotation.SuppressLint
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * Holds the console's navigation state and, on each recomposition, picks one full screen to show
 * from the session flags in uiState and the state held here.
 */
@Composable
fun GlobalAdminScreen(
    onBack: () -> Unit,
    onEnterLmsDemo: () -> Unit,
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the same view
    // model and its session survive recomposition and configuration changes.
    val adminViewModel: AdminViewModel = viewModel()
    // collectAsState recomposes this screen on every new AdminUiState.
    val uiState by adminViewModel.uiState.collectAsState()
    // The tab and the three filters are plain remembered MutableIntState holders, passed down
    // whole so children can both read and change them. Because they use remember and not
    // rememberSaveable, they go back to 0 when the activity is recreated.
    val selectedTab = remember { mutableIntStateOf(0) }
    val operationsFilter = remember { mutableIntStateOf(0) }
    val commsFilter = remember { mutableIntStateOf(0) }
    val analyticsFilter = remember { mutableIntStateOf(0) }
    // Non-null while a web workspace is open; the holder is passed to GlobalAdminScreenContent and
    // is also cleared here.
    val activeWebWorkspace = remember { mutableStateOf<FounderWorkspaceItem?>(null) }
    // Saved across configuration changes, so a rotation keeps the Google page open.
    var googleSignInOpen by rememberSaveable { mutableStateOf(false) }

    // Keyed on Unit, so the session check runs once when the screen enters composition, not on
    // each recomposition.
    LaunchedEffect(Unit) { adminViewModel.verifySessionAndLoad() }
    // Clearing the flag on sign-in matters later: without it, a sign-out would reopen the Google
    // page instead of the gate.
    LaunchedEffect(uiState.signedIn) { if (uiState.signedIn) googleSignInOpen = false }

    // Read once into a local val so the branch below can smart-cast it to non-null.
    val webWorkspace = activeWebWorkspace.value
    // The first matching branch wins, in this order: the Google page, the session check, the gate,
    // then the web workspace. A signed-in user with an open web workspace therefore sees that page
    // instead of the console.
    when {
        // The Google page stays open while its session checks run.
        googleSignInOpen && !uiState.signedIn -> AdminWebPage(
            title = "Sign in with Google",
            url = adminSiteUrl("/admin/global"),
            onClose = { googleSignInOpen = false },
            onReachedGlobalAdmin = { adminViewModel.onGoogleWebAuthSuccess() },
        )
        uiState.checkingSession -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = BrandSky)
        }
        // Credentials go straight to signInAdmin; the gate itself only renders uiState.
        !uiState.signedIn -> AdminSignInGate(
            uiState = uiState,
            onSignIn = { email, password -> adminViewModel.signInAdmin(email, password) },
            onGoogleSignIn = { googleSignInOpen = true },
            onBack = onBack,
        )
        // Closing the page, by button or system back, sets the holder to null, and the next
        // recomposition falls through to the console.
        webWorkspace != null -> AdminWebPage(
            title = webWorkspace.title,
            url = adminSiteUrl(webWorkspace.path),
            onClose = { activeWebWorkspace.value = null },
            // Back on the global admin page: return to the native console.
            onReachedGlobalAdmin = { activeWebWorkspace.value = null },
        )
        else -> Scaffold(
            bottomBar = { GlobalAdminNavBarContent(selectedTab = selectedTab) },
        ) { innerPadding ->
            GlobalAdminScreenContent(
                innerPadding = innerPadding,
                selectedTab = selectedTab,
                operationsFilter = operationsFilter,
                commsFilter = commsFilter,
                analyticsFilter = analyticsFilter,
                adminViewModel = adminViewModel,
                uiState = uiState,
                activeWebWorkspace = activeWebWorkspace,
                onSwitchToFullDemo = onEnterLmsDemo,
                onBackToWorkspaces = {
                    activeWebWorkspace.value = null
                    selectedTab.intValue = 0
                },
            )
        }
    }
}

/** A page of the web site that the API's base URL points at. */
private fun adminSiteUrl(path: String): String = TrustStackNetwork.baseUrl.trimEnd('/') + path

/**
 * Both fields use rememberSaveable, so typed text, the password included, survives rotation. The
 * gate shows uiState.errorMessage but never clears it itself.
 */
@Composable
private fun AdminSignInGate(
    uiState: AdminUiState,
    onSignIn: (String, String) -> Unit,
    onGoogleSignIn: () -> Unit,
    onBack: () -> Unit,
) {
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(CanvasBase)
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
    ) {
        Text("Global Admin", color = InkPrimary, fontSize = 24.sp, fontWeight = FontWeight.Black)
        Text("Sign in with your Global Admin account.", color = InkMuted, fontSize = 13.sp)
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Admin email") },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
        )
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            shape = RoundedCornerShape(12.dp),
        )
        uiState.errorMessage?.let { Text(it, color = StatusError, fontSize = 13.sp) }
        // Disabled while signingIn, so repeated taps don't start a second sign-in; meanwhile the
        // spinner replaces the label.
        Button(
            onClick = { onSignIn(email, password) },
            enabled = !uiState.signingIn,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = BrandSky),
        ) {
            if (uiState.signingIn) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            } else {
                Text("Sign in")
            }
        }
        // Only sets the flag in GlobalAdminScreen, whose first branch then shows the Google page.
        OutlinedButton(
            onClick = onGoogleSignIn,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
        ) {
            Text("Sign in with Google", color = BrandSky)
        }
        // Leaves through onBack without signing in.
        TextButton(onClick = onBack) { Text("Back", color = InkMuted) }
    }
}

/** A web page in a WebView under a bar with its title and a close button. */
@SuppressLint("SetJavaScriptEnabled")
@Composable
private fun AdminWebPage(
    title: String,
    url: String,
    onClose: () -> Unit,
    onReachedGlobalAdmin: () -> Unit,
) {
    // System back closes this page instead of leaving the route; it is handled here and is not
    // passed to the WebView's own history.
    BackHandler(onBack = onClose)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onClose) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Close", tint = InkPrimary)
            }
            Text(title, color = InkPrimary, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
        }
        // The factory runs once when the view is created, and no update block is given. The
        // WebView therefore loads the url it had at that moment, and a later url argument is not
        // loaded into it.
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { context ->
                WebView(context).apply {
                    // JavaScript and DOM storage are turned on for the pages loaded here.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    // Lets this WebView accept third-party cookies as well as first-party ones.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
                    // Navigation in this WebView goes through AdminWebViewClient, which receives
                    // onReachedGlobalAdmin.
                    webViewClient = AdminWebViewClient(onReachedGlobalAdmin)
                    loadUrl(url)
                }
            },
        )
    }
}
