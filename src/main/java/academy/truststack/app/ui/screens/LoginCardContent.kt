/*
 * Renders a login card whose fields, labels and keyboard behaviour change with the selected
 * AuthMode, and passes the entered values to onSignIn. LoginCardContent receives its sizes, flags
 * and callbacks through the constructor and is drawn by calling it like a function, so invoke()
 * runs inside the caller's composition. Field text, the chosen mode and the password-visibility
 * flag live in MutableState objects owned by the caller. This card reads and writes those objects
 * directly, and Compose recomposes whatever reads them after each write. Every submit path clears
 * focus first and then passes the current email, credential and mode to onSignIn. Every edit also
 * calls onClearError.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.AuthMode
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.collections.listOf
import java.util.Locale

/**
 * Everything here is an immutable constructor value. Only the MutableState fields can change while
 * an instance is in use, so busy and errorMessage are fixed for one instance, and a different busy
 * or error state needs a new instance.
 */
private class LoginCardContent(
    private val cardPadding: Dp,
    private val isSmallPhone: Boolean,
    private val busy: Boolean,
    private val onOpenGlobalAdmin: () -> Unit,
    private val onEnterFullDemo: () -> Unit,
    private val emailState: MutableState<String>,
    private val onClearError: () -> Unit,
    private val inputMinHeight: Dp,
    private val modeState: MutableState<AuthMode>,
    private val focusManager: FocusManager,
    private val onSignIn: (String, String, AuthMode) -> Unit,
    private val credentialState: MutableState<String>,
    private val fieldGap: Dp,
    private val errorMessage: String?,
    private val ctaMinHeight: Dp,
    private val selectedWorkspaceState: MutableState<LoginWorkspace>,
    private val isCompactPhone: Boolean,
    private val showPasswordState: MutableState<Boolean>
) {
    /**
     * Must be called from a composable context because it emits UI. Reading each state's value
     * here subscribes this scope, so a change of mode rebuilds labels, placeholders, icons and
     * keyboard options in one pass.
     */
    @Composable
    operator fun invoke() {
        // cardPadding applies on all four sides. Children stack from the top and align to the
        // start edge, which becomes the right edge in right-to-left layouts.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(cardPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Sign-in method switcher
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(13.dp),
                color = Color(0xFF071326),
                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.10f))
            ) {
                // Switching mode only updates modeState and calls onClearError. The email and
                // credential text are kept, so a passcode typed earlier stays in credentialState
                // after moving to LEARNER_ID or FOUNDATION.
                LoginModeSelector(
                    mode = modeState.value,
                    onModeChange = {
                        modeState.value = it
                        onClearError()
                    },
                    isSmallPhone = isSmallPhone,
                    isCompactPhone = isCompactPhone
                )
            }
            // Small phones get 11.dp here and other phones get 14.dp. isCompactPhone has no effect
            // on this gap.
            Spacer(modifier = Modifier.height(if (isSmallPhone) 11.dp else 14.dp))

            // EMAIL FIELD
            Text(
                text = if (modeState.value == AuthMode.FOUNDATION) {
                    "REGISTERED EMAIL OR FOUNDATION ID"
                } else {
                    "REGISTERED ENROLMENT EMAIL"
                },
                color = DarkMutedText,
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 0.7.sp
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(5.dp))

            // The IME action depends on the mode. In FOUNDATION this is the only input, so the
            // keyboard shows Done. In the other modes it shows Next, which moves focus down to the
            // credential field.
            LoginInputField(
                value = emailState.value,
                onValueChange = {
                    emailState.value = it
                    onClearError()
                },
                placeholder = if (modeState.value == AuthMode.FOUNDATION) {
                    "name@email.com or TSA-FND-XXXX"
                } else {
                    "name@learnhub.example"
                },
                icon = Icons.Default.Email,
                minHeight = inputMinHeight,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = if (modeState.value == AuthMode.FOUNDATION) ImeAction.Done else ImeAction.Next
                ),
                keyboardActions = KeyboardActions(
                    // Foundation mode has no second field, so Done submits directly
                    onDone = {
                        if (modeState.value == AuthMode.FOUNDATION && !busy) {
                            // Clearing focus before submitting dismisses the keyboard. This onDone
                            // branch acts only in FOUNDATION, because the other modes show Next on
                            // this field.
                            focusManager.clearFocus()
                            // Even in FOUNDATION the current credentialState value is passed, and
                            // it may still hold text entered while another mode was selected.
                            onSignIn(emailState.value, credentialState.value, modeState.value)
                        }
                    },
                    onNext = { focusManager.moveFocus(FocusDirection.Down) }
                )
            )

            // FOUNDATION hides this whole block, so the gap, the label row and the credential
            // input appear or disappear together.
            if (modeState.value != AuthMode.FOUNDATION) {
                Spacer(modifier = Modifier.height(fieldGap))

                // SECOND FIELD
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A weight with fill = false lets the label shrink and ellipsize when the hint
                    // beside it needs room, without making the label stretch across the leftover
                    // width.
                    Text(
                        text = if (modeState.value == AuthMode.CF_PASSCODE) {
                            "ACCOUNT PASSCODE"
                        } else {
                            "ASSIGNED LEARNER ID"
                        },
                        color = DarkMutedText,
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Black,
                            letterSpacing = 0.7.sp
                        ),
                        modifier = Modifier.weight(1f, fill = false),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )

                    // The format hint is shown only for LEARNER_ID, so the passcode label has the
                    // row to itself.
                    if (modeState.value == AuthMode.LEARNER_ID) {
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "e.g. TSA-2026-88F4A2",
                            color = DarkHintText,
                            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 10.5.sp),
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 1
                        )
                    }
                }
                Spacer(modifier = Modifier.height(5.dp))

                LoginInputField(
                    value = credentialState.value,
                    onValueChange = {
                        credentialState.value = if (modeState.value == AuthMode.LEARNER_ID) {
                            // Learner IDs are stored upper-cased as they are typed, for example
                            // "ab-12" becomes "AB-12". Locale.ROOT keeps the result the same
                            // whatever the device language is, which matters for letters such as
                            // i. Text that is already present when switching into this mode stays
                            // unchanged until the next edit.
                            it.uppercase(Locale.ROOT)
                        } else {
                            it
                        }
                        onClearError()
                    },
                    placeholder = if (modeState.value == AuthMode.CF_PASSCODE) {
                        "Enter your web passcode"
                    } else {
                        "TSA-2026-XXXXXX"
                    },
                    icon = if (modeState.value == AuthMode.CF_PASSCODE) Icons.Default.Lock else Icons.Default.Badge,
                    minHeight = inputMinHeight,
                    trailing = if (modeState.value == AuthMode.CF_PASSCODE) {
                        { PasswordToggle(showPasswordState) }
                    } else null,
                    visualTransformation = if (modeState.value == AuthMode.CF_PASSCODE && !showPasswordState.value) {
                        // The passcode is masked unless the toggle has set showPasswordState to
                        // true. A LEARNER_ID value is never masked.
                        PasswordVisualTransformation()
                    } else {
                        VisualTransformation.None
                    },
                    keyboardOptions = KeyboardOptions(
                        capitalization = if (modeState.value == AuthMode.LEARNER_ID) {
                            // Asks the soft keyboard for capital letters. This is only a hint, so
                            // the uppercase call in onValueChange still normalizes whatever is
                            // stored.
                            KeyboardCapitalization.Characters
                        } else {
                            KeyboardCapitalization.None
                        },
                        keyboardType = if (modeState.value == AuthMode.CF_PASSCODE) {
                            // Tells the keyboard the field holds a password. Learner IDs use Ascii
                            // instead.
                            KeyboardType.Password
                        } else {
                            KeyboardType.Ascii
                        },
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            focusManager.clearFocus()
                            if (!busy) onSignIn(emailState.value, credentialState.value, modeState.value)
                        }
                    )
                )
            }

            // isNullOrBlank hides the banner for both null and whitespace-only messages. It also
            // lets the compiler treat errorMessage as non-null in the Text below.
            if (!errorMessage.isNullOrBlank()) {
                Spacer(modifier = Modifier.height(10.dp))
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFF7F1D1D).copy(alpha = 0.35f),
                    border = BorderStroke(1.dp, Color(0xFFF87171).copy(alpha = 0.45f))
                ) {
                    Text(
                        text = errorMessage,
                        color = Color.White,
                        style = MaterialTheme.typography.bodySmall.copy(
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold
                        ),
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp)
                    )
                }
            }

            // The spacing before the button is 12.dp on small phones and 14.dp otherwise.
            Spacer(modifier = Modifier.height(if (isSmallPhone) 12.dp else 14.dp))

            // MAIN SIGN-IN BUTTON
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = ctaMinHeight)
                    .shadow(
                        elevation = 12.dp,
                        shape = RoundedCornerShape(14.dp),
                        ambientColor = DarkCyanGlow.copy(alpha = 0.35f),
                        spotColor = DarkCyanGlow.copy(alpha = 0.35f)
                    )
                    .clip(RoundedCornerShape(14.dp))
                    .background(
                        Brush.linearGradient(
                            listOf(
                                Color(0xFF00B8D9),
                                Color(0xFF0284C7),
                                Color(0xFF2563EB)
                            )
                        )
                    )
                    .clickable(enabled = !busy) {
                        // While busy, this clickable is disabled, so taps on the button during
                        // verification do not reach onSignIn. Focus is cleared first so the
                        // keyboard closes before the callback runs.
                        focusManager.clearFocus()
                        onSignIn(emailState.value, credentialState.value, modeState.value)
                    }
                    .padding(
                        horizontal = 16.dp,
                        vertical = if (isSmallPhone) 11.dp else 13.dp
                    ),
                contentAlignment = Alignment.Center
            ) {
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // While busy, the label is replaced by a spinner and progress text. The Box
                    // keeps heightIn(min = ctaMinHeight) in both states.
                    if (busy) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = Color.White,
                            strokeWidth = 2.5.dp
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        Text(
                            text = "Verifying Credentials...",
                            color = Color.White,
                            style = MaterialTheme.typography.labelLarge.copy(
                                fontSize = if (isSmallPhone) 14.sp else 15.sp,
                                fontWeight = FontWeight.ExtraBold
                            ),
                            maxLines = 1
                        )
                    } else {
                        // The arrow icon below has a null contentDescription, so accessibility
                        // services read only this text for the button.
                        Text(
                            text = "Sign In to Student LMS",
                            color = Color.White,
                            style = MaterialTheme.typography.labelLarge.copy(
                                fontSize = if (isSmallPhone) 14.sp else 15.sp,
                                fontWeight = FontWeight.ExtraBold
                            ),
                            maxLines = 1
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                            contentDescription = null,
                            modifier = Modifier.size(17.dp),
                            tint = Color.White
                        )
                    }
                }
            }

            // ONE-CLICK DEMO TEST PROFILE
            Spacer(modifier = Modifier.height(if (isSmallPhone) 8.dp else 10.dp))
            // Arrangement.End pins the demo link to the end edge of the card.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The font size is chosen in order: isSmallPhone gives 11.sp, otherwise
                // isCompactPhone gives 11.5.sp, otherwise 12.5.sp. The small size wins when both
                // flags are true. The clip comes before clickable so the press ripple stays inside
                // the rounded corners.
                Text(
                    text = "Test Demo ID",
                    color = DarkSkyLight,
                    style = MaterialTheme.typography.labelLarge.copy(
                        fontSize = if (isSmallPhone) 11.sp else if (isCompactPhone) 11.5.sp else 12.5.sp,
                        fontWeight = FontWeight.ExtraBold
                    ),
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(enabled = !busy) {
                            // Fills in the demo profile with one tap. The mode is set to
                            // LEARNER_ID first so the learner-ID field is shown, and then both
                            // fields are overwritten, replacing anything the user typed. It does
                            // not call onSignIn, so the user still has to press the main button.
                            modeState.value = AuthMode.LEARNER_ID
                            emailState.value = "demo.learner@learnhub.example"
                            credentialState.value = "TSA-2026-88F4A2"
                            // Calls onClearError just as every other edit does, because the fields
                            // now hold new values.
                            onClearError()
                        }
                        .padding(horizontal = 2.dp, vertical = 5.dp),
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )
            }
        }
    }
}
