/*
 * Draws the verification card: a caption, a single-line field for the certificate ID, a Verify
 * button and a Scan QR button. It keeps no local state, because the input, loading flag, error,
 * result and scanner flag are MutableState objects owned by the caller, which the card reads to
 * decide what to draw and writes to act. Verify passes the current input and those states to
 * executeVerify with the caller's coroutine scope. Scan QR goes through
 * openScannerOrRequestPermission, which either sets showScanner or starts the camera permission
 * request.
 */
package academy.truststack.app.ui.screens.verify

import academy.truststack.app.data.remote.model.CertificateVerificationResponse
import academy.truststack.app.data.repository.TrustStackRepository
import academy.truststack.app.ui.theme.ElectricTeal
import academy.truststack.app.ui.theme.InkSecondary
import academy.truststack.app.ui.theme.TrustCyan
import academy.truststack.app.ui.theme.TrustNavyDark
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope

/**
 * Declared on ColumnScope so it can only be placed inside a caller's Column, and since every
 * parameter is shared state, changes made elsewhere show up here on recomposition.
 */
@Composable
internal fun ColumnScope.CertificateVerifyCardContent(
    certIdInput: MutableState<String>,
    scope: CoroutineScope,
    repository: TrustStackRepository,
    context: Context,
    cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    result: MutableState<CertificateVerificationResponse?>,
    showScanner: MutableState<Boolean>,
) {
    Column(modifier = Modifier.padding(20.dp)) {
        Text(
            text = "OFFICIAL CERTIFICATE REGISTRY",
            fontSize = 11.sp,
            color = ElectricTeal,
            fontWeight = FontWeight.Bold,
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = "Lookup Credential",
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            color = TrustNavyDark,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "Enter the certificate identifier or scan the QR code to verify authenticity directly against the TrustStack registry.",
            fontSize = 13.sp,
            color = InkSecondary,
        )
        Spacer(modifier = Modifier.height(16.dp))
        // Because each keystroke is uppercased before it is stored, typing "ab12cd34" leaves
        // "AB12CD34" in certIdInput, and that uppercased text is what Verify later hands on.
        OutlinedTextField(
            value = certIdInput.value,
            // Certificate identifiers are kept upper-case
            onValueChange = { certIdInput.value = it.uppercase() },
            label = { Text(text = "Certificate ID") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            shape = RoundedCornerShape(10.dp),
        )
        Spacer(modifier = Modifier.height(14.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Enabled only when isLoading is false and the input has 8 or more characters, so
            // "AB12CD3" (7) keeps it greyed and "AB12CD34" (8) enables it. certIdInput.value is
            // read when the lambda runs, so the ID passed is the text at the moment of the tap.
            Button(
                onClick = { executeVerify(
                    scope,
                    isLoading,
                    errorMessage,
                    result,
                    repository,
                    certIdInput.value
                ) },
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp),
                enabled = !isLoading.value && certIdInput.value.length >= 8,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = TrustCyan),
            ) {
                // While isLoading is true the label becomes a small white spinner plus
                // "Verifying…", and the button can't be pressed again because it is disabled in
                // that state.
                if (isLoading.value) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = Color.White,
                        strokeWidth = 2.dp,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(text = "Verifying…")
                } else {
                    Text(text = "Verify ID")
                }
            }
            // Unlike Verify this button has no enabled condition, so scanning can be started even
            // while a lookup is running.
            OutlinedButton(
                onClick = { openScannerOrRequestPermission(context, cameraPermissionLauncher, showScanner) },
                modifier = Modifier.height(48.dp),
                shape = RoundedCornerShape(10.dp),
            ) {
                Text(text = "Scan QR")
            }
        }
    }
}

// Opens the scanner when camera access is granted, otherwise asks for it
private fun openScannerOrRequestPermission(
    context: Context,
    cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    showScanner: MutableState<Boolean>,
) {
    // Permission is checked on every tap, so a grant or revocation made in system settings since
    // the last tap is respected.
    if (ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA,
        ) == PackageManager.PERMISSION_GRANTED
    ) {
        showScanner.value = true
    } else {
        // This branch leaves showScanner untouched, and the granted or denied Boolean goes to
        // whatever callback the launcher was registered with.
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }
}
