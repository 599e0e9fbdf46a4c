/*
 * Keeps all lookup state in remembered holders inside the screen composable. The same holders go
 * to the card content, the scanner dialog and the two top-level helpers. A lookup runs through
 * executeVerify, which clears the old record and error, sets loading, and then fills either result
 * or errorMessage from the repository's Result in a coroutine launched from the screen's scope. A
 * scanned ID reaches executeVerify through ScannedCertificateIdHandler and onCertificateIdScanned,
 * which first write the normalised ID into the input and close the scanner. Below the card, the
 * error line and the record card each appear only while their holder is non-null.
 */
package academy.truststack.app.ui.screens.verify

import academy.truststack.app.ui.screens.BackTopBar
import academy.truststack.app.data.remote.model.CertificateVerificationResponse
import academy.truststack.app.data.repository.TrustStackRepository
import academy.truststack.app.ui.theme.AccentGreen
import academy.truststack.app.ui.theme.CanvasBase
import academy.truststack.app.ui.theme.InkSecondary
import academy.truststack.app.ui.theme.StatusError
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Looks a certificate ID up in the registry, typed or scanned, and shows the record or the error.
 */
@Composable
fun CertificateVerifyScreen(onBack: () -> Unit) {
    val certIdInput = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val result = remember { mutableStateOf<CertificateVerificationResponse?>(null) }
    val showScanner = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The repository is remembered, so one instance serves the screen for as long as it stays in
    // composition.
    val repository = remember { TrustStackRepository() }
    val context = LocalContext.current
    // The launcher has to be registered during composition. It opens the scanner only when camera
    // permission is granted; otherwise it puts a message in the error line.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            showScanner.value = true
        } else {
            errorMessage.value = "Camera permission is needed to scan a QR code."
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(CanvasBase)) {
        BackTopBar("Verify Certificate", onBack)
        Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                CertificateVerifyCardContent(
                    certIdInput, scope, repository, context, cameraPermissionLauncher,
                    isLoading, errorMessage, result, showScanner
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            // Each lookup clears both holders when it starts and sets only one of them, so once a
            // lookup ends at most one of these two shows.
            errorMessage.value?.let { Text(text = it, color = StatusError) }
            result.value?.let { VerificationRecord(it) }
        }
    }

    // The scanner dialog is drawn outside the column so it overlays the whole screen. Dismissing
    // it only clears showScanner and leaves the typed input unchanged.
    if (showScanner.value) {
        QrScannerStandIn(
            onScanned = ScannedCertificateIdHandler(
                certIdInput, isLoading, scope, errorMessage, result, showScanner, repository
            ),
            onDismiss = { showScanner.value = false }
        )
    }
}

/**
 * Draws one registry answer: a headline chosen from record.valid, in green or red, then one
 * "label: value" line per field.
 */
@Composable
private fun VerificationRecord(record: CertificateVerificationResponse) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(modifier = Modifier.padding(20.dp)) {
            Text(
                text = if (record.valid) "✓ Valid certificate" else "✗ Not a valid certificate",
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                color = if (record.valid) AccentGreen else StatusError
            )
            // Null fields are skipped rather than printed, so a record that has only an error
            // shows the headline and a single Error line.
            listOf(
                "Certificate ID" to record.certificateId,
                "Holder" to record.holder,
                "Course" to record.course,
                "Issued" to record.issuedAt,
                "Issuer" to record.issuer,
                "Record status" to record.recordStatus,
                "Error" to record.error
            ).forEach { (label, value) ->
                if (value != null) {
                    Text(text = "$label: $value", fontSize = 14.sp, color = InkSecondary)
                }
            }
        }
    }
}

// Runs one registry lookup, clearing the previous record and error first.
internal fun executeVerify(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    result: MutableState<CertificateVerificationResponse?>,
    repository: TrustStackRepository,
    certificateId: String
) {
    // These three writes happen before the coroutine starts. That way the old record and error
    // disappear and loading shows at once, while the request is still in flight.
    isLoading.value = true
    errorMessage.value = null
    result.value = null
    scope.launch {
        // The ID is trimmed here, so typed input with surrounding spaces looks up the same
        // certificate. A failure without a message shows the fallback text instead.
        repository.verifyCertificate(certificateId.trim())
            .onSuccess { result.value = it }
            .onFailure { errorMessage.value = it.message ?: "Verification failed" }
        // This runs after whichever branch ran, so loading ends on both success and failure.
        isLoading.value = false
    }
}

// A scanned ID replaces the typed one, closes the scanner and is verified at once.
internal fun onCertificateIdScanned(
    certIdInput: MutableState<String>,
    isLoading: MutableState<Boolean>,
    scope: CoroutineScope,
    errorMessage: MutableState<String?>,
    result: MutableState<CertificateVerificationResponse?>,
    showScanner: MutableState<Boolean>,
    repository: TrustStackRepository,
    scannedId: String
) {
    // Scanned text is trimmed and upper-cased before it replaces the input, so " ab-12 " becomes
    // "AB-12". That same value is then verified, and executeVerify's second trim leaves it
    // unchanged.
    certIdInput.value = scannedId.trim().uppercase()
    // Closing the scanner before the lookup starts means the dialog goes away as soon as a code is
    // used.
    showScanner.value = false
    executeVerify(scope, isLoading, errorMessage, result, repository, certIdInput.value)
}
