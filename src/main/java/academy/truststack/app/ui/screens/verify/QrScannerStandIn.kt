/*
 * STAND-IN for the device's camera QR scanner. No camera or QR decoding is available in this
 * build, so after the camera permission is granted this dialog says so and lets the user type the
 * ID printed under the QR code; that ID goes to onScanned as a decoded code would.
 */
package academy.truststack.app.ui.screens.verify

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

@Composable
internal fun QrScannerStandIn(onScanned: (String) -> Unit, onDismiss: () -> Unit) {
    var typedId by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(text = "Scan QR") },
        text = {
            Column {
                Text(text = "No QR scanner is available here. Type the ID printed under the code.")
                OutlinedTextField(
                    value = typedId,
                    onValueChange = { typedId = it },
                    label = { Text(text = "Code") },
                    singleLine = true
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { onScanned(typedId) }, enabled = typedId.isNotBlank()) { Text(text = "Use code") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(text = "Cancel") } }
    )
}
