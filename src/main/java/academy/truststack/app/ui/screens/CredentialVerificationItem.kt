/*
 * Draws a card where the user types a certificate ID, sends it through a callback and then sees
 * the outcome. The ID text lives in a MutableState owned by the caller. The text field writes it,
 * and both ways of submitting read it. The busy flag and the result come from LmsUiState, so the
 * card only reflects the caller's state and never runs a verification itself. Two private helpers
 * draw the button label from the busy flag and the result panel from the returned result.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.CertificateVerificationResult
import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.theme.GlassCard
import academy.truststack.app.ui.theme.BrandSky
import academy.truststack.app.ui.theme.BrandSkyDark
import academy.truststack.app.ui.theme.GlassBorder
import academy.truststack.app.ui.theme.InkPrimary
import academy.truststack.app.ui.theme.InkSecondary
import academy.truststack.app.ui.theme.StatusError
import academy.truststack.app.ui.theme.StatusErrorBg
import academy.truststack.app.ui.theme.StatusSuccess
import academy.truststack.app.ui.theme.StatusSuccessBg

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Card for entering a certificate ID and showing the live verification result. */
@Composable
fun CredentialVerificationItem(
    state: LmsUiState,
    verifyId: MutableState<String>,
    onVerifyCredential: (String) -> Unit,
) {
        GlassCard(modifier = Modifier.fillMaxWidth()) {
                // The header row centres the icon and caption vertically, 6dp apart. The icon is
                // decorative, so its contentDescription is null and only the caption is announced.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Icon(Icons.Default.VerifiedUser, contentDescription = null, modifier = Modifier.size(18.dp), tint = BrandSky)
                    Text("LIVE CREDENTIAL VERIFICATION", color = BrandSkyDark, style = MaterialTheme.typography.labelSmall)
                }

                Spacer(Modifier.height(6.dp))

                Text(
                    "Verify any Example Institute Certificate ID directly against credentials.example.",
                    color = InkSecondary,
                    style = MaterialTheme.typography.bodyMedium.copy(fontSize = 12.sp),
                )

                Spacer(Modifier.height(10.dp))

                // Every edit is stored uppercased, so typing "ts-1a" keeps "TS-1A" in verifyId.
                // The placeholder only hints at the expected shape, and nothing here checks the
                // format.
                OutlinedTextField(
                    value = verifyId.value,
                    onValueChange = { verifyId.value = it.uppercase() },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("TS-XXXXXXXX-YYYYYYYY") },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            if (!state.verificationBusy && verifyId.value.isNotBlank()) {
                                // The keyboard Done action repeats the button's enabled test,
                                // because disabling the button does not block the IME action.
                                // Without this test, Done could submit a blank ID or start a
                                // second request while one is running. The value is sent
                                // untrimmed, so surrounding spaces pass through to the callback.
                                onVerifyCredential(verifyId.value)
                            }
                        },
                    ),
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = Color.White,
                        unfocusedContainerColor = Color.White,
                        focusedBorderColor = BrandSky,
                        unfocusedBorderColor = GlassBorder,
                    ),
                )

                Spacer(Modifier.height(10.dp))

                // onClick has no guard of its own because enabled already blocks clicks while a
                // check is busy or the ID is blank.
                Button(
                    onClick = { onVerifyCredential(verifyId.value) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.verificationBusy && verifyId.value.isNotBlank(),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = BrandSky),
                ) {
                    // The label is chosen again on each recomposition from verificationBusy, so it
                    // follows the caller's state without any local flag.
                    VerifyButtonContent(state = state)
                }

                // The panel appears only while the state holds a non-null result. The success
                // background and border are used only when valid is true. A found-but-invalid
                // result and a not-found result both get the error colours, with the border at 35%
                // alpha of the status colour.
                state.verificationResult?.let { result ->
                    Spacer(Modifier.height(10.dp))
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = if (result.valid) StatusSuccessBg else StatusErrorBg,
                        border = BorderStroke(1.dp, (if (result.valid) StatusSuccess else StatusError).copy(alpha = 0.35f)),
                    ) {
                        VerificationResultContent(result = result)
                    }
                }
        }
    }

@Composable
private fun VerifyButtonContent(state: LmsUiState) {
    // Button content is laid out as a row, so while busy the 16dp spinner, an 8dp gap and
    // "Verifying..." sit side by side.
    if (state.verificationBusy) {
        CircularProgressIndicator(Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
        Spacer(Modifier.width(8.dp))
        Text("Verifying...")
    } else {
        Text("Verify Certificate")
    }
}

/** A valid certificate shows its holder, course, issue date and status; a found one that is not valid its id and status; otherwise "not found". */
@Composable
private fun VerificationResultContent(result: CertificateVerificationResult) {
    // cert is read before branching, so every branch uses it, including the not-found one, which
    // prints cert.id from the result.
    val cert = result.data.certificate
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // Order matters here: valid is tested before found, so a valid result never reaches the
        // found-but-invalid branch. For example, valid=false, found=true and status "revoked"
        // gives "Certificate revoked: <id>". With found=false it gives "Certificate not found".
        if (result.valid) {
            Text("Certificate found: ${cert.id}", color = StatusSuccess, style = MaterialTheme.typography.labelMedium)
            Text("Holder: ${cert.holder}", color = InkPrimary, style = MaterialTheme.typography.titleSmall)
            Text("Course: ${cert.course}", color = InkSecondary, style = MaterialTheme.typography.bodySmall)
            // A blank status falls back to the word "valid", so an empty status prints as "Issued
            // <issuedAt> · valid".
            Text("Issued ${cert.issuedAt} · ${cert.status.ifBlank { "valid" }}", color = InkSecondary, style = MaterialTheme.typography.bodySmall)
        } else if (result.data.found) {
            // The raw status text is shown twice, in the heading and in the explanation, with no
            // mapping to friendlier wording.
            Text("Certificate ${cert.status}: ${cert.id}", color = StatusError, style = MaterialTheme.typography.labelMedium)
            Text("This certificate record is not valid (status: ${cert.status}).", color = InkSecondary, style = MaterialTheme.typography.bodySmall)
        } else {
            Text("Certificate not found", color = StatusError, style = MaterialTheme.typography.labelMedium)
            Text("No certificate record matches ${cert.id}.", color = InkSecondary, style = MaterialTheme.typography.bodySmall)
        }
    }
}
