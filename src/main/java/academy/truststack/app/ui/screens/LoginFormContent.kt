/*
 * Renders the sign-in card body for three authentication modes, reading and writing state holders
 * that the caller owns (email, credential, mode, password visibility), so edits live outside this
 * object. The invoke method stacks a mode selector, the email field, a credential field that is
 * left out entirely in FOUNDATION mode, an optional error banner, the submit button and two
 * shortcut links. Each submit path reads the current state values and passes email, credential and
 * mode to onSignIn. Each edit made here writes state and then calls onClearError. The busy flag
 * disables the button and both links, and swaps the button label for a spinner.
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PlayCircleOutline
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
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

/**
 * The MutableState parameters are shared with the caller, so their values are re-read on every
 * recomposition. Plain parameters such as busy, errorMessage and the sizes are val snapshots, so
 * they change only when a new instance is built.
 */
internal class LoginFormContent(
    private val cardPadding: Dp,
    private val isSmallPhone: Boolean,
    private val email: MutableState<String>,
    private val onClearError: () -> Unit,
    private val inputMinHeight: Dp,
    private val mode: MutableState<AuthMode>,
    private val focusManager: FocusManager,
    private val onSignIn: (String, String, AuthMode) -> Unit,
    private val credential: MutableState<String>,
    private val fieldGap: Dp,
    private val errorMessage: String?,
    private val ctaMinHeight: Dp,
    private val busy: Boolean,
    private val isCompactPhone: Boolean,
    private val showPassword: MutableState<Boolean>,
    private val onTryDemo: () -> Unit,
) {
    /**
     * As an operator, invoke lets an instance be called like a composable function, for example
     * LoginFormContent(...)().
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(cardPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Hands the mode state and onClearError to ModeSelector, so switching modes can write
            // mode.value and reshape the fields below.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(13.dp),
                color = Color(0xFF071326),
                border = BorderStroke(
                    width = 1.dp,
                    color = Color.White.copy(alpha = 0.10f),
                ),
            ) {
                ModeSelector(mode, onClearError, isSmallPhone, isCompactPhone)
            }
            // Vertical gaps shrink on small phones: 11dp instead of 14dp here, and similar pairs
            // further down.
            Spacer(modifier = Modifier.height(if (isSmallPhone) 11.dp else 14.dp))
            // In FOUNDATION mode the single field accepts either an email or an ID, so the label
            // names both.
            Text(
                text = if (mode.value == AuthMode.FOUNDATION) "REGISTERED EMAIL OR FOUNDATION ID" else "REGISTERED ENROLMENT EMAIL",
                color = DarkMutedText,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 0.7.sp,
                ),
            )
            Spacer(modifier = Modifier.height(5.dp))
            // Reading email.value during composition subscribes this scope, so each change to the
            // holder recomposes the field with the new text.
            val emailVal = email.value
            // Keyed on mode.value, so the placeholder is rebuilt only when the mode changes, not
            // on every keystroke.
            val emailPlaceholder = remember(mode.value) {
                if (mode.value == AuthMode.FOUNDATION) {
                    "name@email.com or TSA-FND-XXXX"
                } else {
                    "name@learning-portal.example"
                }
            }
            // FOUNDATION mode shows only this field, so the IME offers Done to submit; other modes
            // offer Next to move to the credential field below.
            val emailKeyboardOptions = remember(mode.value) {
                KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = if (mode.value == AuthMode.FOUNDATION) ImeAction.Done else ImeAction.Next,
                )
            }
            // Remembering the lambda gives LoginInputField the same instance across
            // recompositions. Clearing the error on each change makes a shown error vanish on the
            // first keystroke.
            val onEmailValueChange = remember(email, onClearError) {
                { value: String ->
                    email.value = value
                    onClearError()
                }
            }
            // busy is a plain captured value, so it must be a key or the callback would keep a
            // stale flag. mode, email and credential are read through .value when the action
            // fires, so keying on the holders is enough.
            val emailKeyboardActions = remember(
                busy,
                mode,
                focusManager,
                onSignIn,
                email,
                credential,
            ) {
                KeyboardActions(
                    onDone = {
                        if (mode.value == AuthMode.FOUNDATION && !busy) {
                            focusManager.clearFocus()
                            onSignIn(email.value, credential.value, mode.value)
                        }
                    },
                    onNext = { focusManager.moveFocus(FocusDirection.Down) },
                )
            }
            LoginInputField(
                value = emailVal,
                onValueChange = onEmailValueChange,
                placeholder = emailPlaceholder,
                icon = Icons.Default.Email,
                minHeight = inputMinHeight,
                keyboardOptions = emailKeyboardOptions,
                keyboardActions = emailKeyboardActions,
            )
            // Outside FOUNDATION mode a second field follows. In FOUNDATION mode the credential
            // holder is neither shown nor cleared, so onSignIn still receives whatever it holds.
            if (mode.value != AuthMode.FOUNDATION) {
                Spacer(modifier = Modifier.height(fieldGap))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight with fill = false lets the label shrink and ellipsize when the
                    // LEARNER_ID example beside it needs room.
                    Text(
                        text = if (mode.value == AuthMode.CF_PASSCODE) {
                            "ACCOUNT PASSCODE"
                        } else {
                            "ASSIGNED LEARNER ID"
                        },
                        modifier = Modifier.weight(1f, fill = false),
                        color = DarkMutedText,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Black,
                            letterSpacing = 0.7.sp,
                        ),
                    )
                    // The example hint appears only for LEARNER_ID. In CF_PASSCODE mode the label
                    // stands alone.
                    if (mode.value == AuthMode.LEARNER_ID) {
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "e.g. TSA-2026-88F4A2",
                            color = DarkHintText,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 10.5.sp),
                        )
                    }
                }
                Spacer(modifier = Modifier.height(5.dp))
                val credentialVal = credential.value
                // In LEARNER_ID mode input is uppercased before it is stored, so typing "ab-12"
                // stores "AB-12". A passcode is stored exactly as typed. The mode is read at call
                // time, so keying on the holder suffices.
                val onCredentialValueChange = remember(mode, onClearError, credential) {
                    { newValue: String ->
                        val adjusted = if (mode.value == AuthMode.LEARNER_ID) {
                            newValue.uppercase()
                        } else {
                            newValue
                        }
                        credential.value = adjusted
                        onClearError()
                    }
                }
                // The passcode mode gets a prompt, and the learner mode gets a pattern-shaped
                // placeholder.
                val credentialPlaceholder = remember(mode.value) {
                    if (mode.value == AuthMode.CF_PASSCODE) {
                        "Enter your web passcode"
                    } else {
                        "TSA-2026-XXXXXX"
                    }
                }
                // The leading icon follows the same mode split: a lock for the passcode, a badge
                // for the learner ID.
                val credentialIcon = remember(mode.value) {
                    if (mode.value == AuthMode.CF_PASSCODE) {
                        Icons.Default.Lock
                    } else {
                        Icons.Default.Badge
                    }
                }
                // Built fresh on each composition rather than remembered. A null value leaves the
                // trailing slot empty. The toggle receives the showPassword holder so it can flip
                // visibility itself.
                val credentialTrailingIcon: (@Composable () -> Unit)? =
                    if (mode.value == AuthMode.CF_PASSCODE) {
                        { PasswordToggle(showPassword) }
                    } else {
                        null
                    }
                // Both keys are needed so a toggle press recomputes the mask. With CF_PASSCODE and
                // showPassword false the text is masked; with showPassword true, or in LEARNER_ID
                // mode, it is shown plainly.
                val credentialVisualTransformation = remember(
                    mode.value,
                    showPassword.value,
                ) {
                    if (mode.value == AuthMode.CF_PASSCODE && !showPassword.value) {
                        PasswordVisualTransformation()
                    } else {
                        VisualTransformation.None
                    }
                }
                // Characters capitalization pairs with the uppercase conversion in the value
                // callback. The Password keyboard type applies only to the passcode. This is
                // always the last field, so the IME action is always Done.
                val credentialKeyboardOptions = remember(mode.value) {
                    KeyboardOptions(
                        capitalization = if (mode.value == AuthMode.LEARNER_ID) {
                            KeyboardCapitalization.Characters
                        } else {
                            KeyboardCapitalization.None
                        },
                        keyboardType = if (mode.value == AuthMode.CF_PASSCODE) {
                            KeyboardType.Password
                        } else {
                            KeyboardType.Ascii
                        },
                        imeAction = ImeAction.Done,
                    )
                }
                // Unlike the email field's Done, this clears focus even while busy. It then
                // submits only when busy is false.
                val credentialKeyboardActions = remember(
                    busy,
                    focusManager,
                    onSignIn,
                    email,
                    credential,
                    mode,
                ) {
                    KeyboardActions(
                        onDone = {
                            focusManager.clearFocus()
                            if (!busy) onSignIn(email.value, credential.value, mode.value)
                        },
                    )
                }
                LoginInputField(
                    value = credentialVal,
                    onValueChange = onCredentialValueChange,
                    placeholder = credentialPlaceholder,
                    icon = credentialIcon,
                    minHeight = inputMinHeight,
                    trailingIcon = credentialTrailingIcon,
                    visualTransformation = credentialVisualTransformation,
                    keyboardOptions = credentialKeyboardOptions,
                    keyboardActions = credentialKeyboardActions,
                )
            }
            // isNullOrBlank skips null, empty and whitespace-only messages, so "  " shows no
            // banner.
            if (!errorMessage.isNullOrBlank()) {
                Spacer(modifier = Modifier.height(10.dp))
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFF7F1D1D).copy(alpha = 0.35f),
                    border = BorderStroke(1.dp, Color(0xFFF87171).copy(alpha = 0.45f)),
                ) {
                    // The isNullOrBlank check above smart-casts errorMessage to non-null here.
                    LoginErrorMessage(errorText = errorMessage)
                }
            }
            Spacer(modifier = Modifier.height(if (isSmallPhone) 12.dp else 14.dp))
            // This click lambda has no busy check of its own. The clickable below is disabled
            // while busy, which blocks it instead.
            val onSignInClick = remember(
                focusManager,
                onSignIn,
                email,
                credential,
                mode,
            ) {
                {
                    focusManager.clearFocus()
                    onSignIn(email.value, credential.value, mode.value)
                }
            }
            // Has no keys, so the gradient is created once and reused on every recomposition of
            // this call site.
            val ctaBrush = remember {
                Brush.linearGradient(
                    listOf(
                        Color(0xFF00B8D9),
                        Color(0xFF0284C7),
                        Color(0xFF2563EB),
                    ),
                )
            }
            // Modifier order matters here. The shadow comes before clip so it draws outside the
            // rounded shape. The clip comes before background so the gradient takes the 14dp
            // corners. clickable comes before padding so the padded area is also tappable.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = ctaMinHeight)
                    .shadow(
                        elevation = 12.dp,
                        shape = RoundedCornerShape(14.dp),
                        ambientColor = DarkCyanGlow.copy(alpha = 0.35f),
                        spotColor = DarkCyanGlow.copy(alpha = 0.35f),
                    )
                    .clip(RoundedCornerShape(14.dp))
                    .background(ctaBrush)
                    .clickable(
                        enabled = !busy,
                        onClick = onSignInClick,
                    )
                    .padding(horizontal = 16.dp, vertical = if (isSmallPhone) 11.dp else 13.dp),
                contentAlignment = Alignment.Center,
            ) {
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // While busy, a spinner and a progress label replace the normal label and
                    // arrow. The clickable above is disabled at the same time.
                    if (busy) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = Color.White,
                            strokeWidth = 2.5.dp,
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        Text(
                            text = "Verifying Credentials...",
                            color = Color.White,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelLarge.copy(
                                fontWeight = FontWeight.ExtraBold,
                                fontSize = if (isSmallPhone) 14.sp else 15.sp,
                            ),
                        )
                    } else {
                        Text(
                            text = "Sign In to Student LMS",
                            color = Color.White,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelLarge.copy(
                                fontWeight = FontWeight.ExtraBold,
                                fontSize = if (isSmallPhone) 14.sp else 15.sp,
                            ),
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                            contentDescription = null,
                            modifier = Modifier.size(17.dp),
                            tint = Color.White,
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(if (isSmallPhone) 8.dp else 10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Wraps onTryDemo in a remembered lambda, keyed on the callback, so the clickable
                // gets the same instance across recompositions.
                val onTryDemoClick = remember(onTryDemo) {
                    { onTryDemo() }
                }
                // weight with fill = false lets the demo link shrink and ellipsize before it can
                // push the showcase link out of the row.
                Row(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(enabled = !busy, onClick = onTryDemoClick)
                        .padding(horizontal = 2.dp, vertical = 5.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = Icons.Default.PlayCircleOutline,
                        contentDescription = null,
                        modifier = Modifier.size(15.dp),
                        tint = DarkEmerald,
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = "Preview ISO 27001 Demo",
                        color = DarkEmerald,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        style = MaterialTheme.typography.labelLarge.copy(
                            fontSize = when {
                                // when takes the first true branch, so a phone that is both small
                                // and compact gets 11sp.
                                isSmallPhone -> 11.sp
                                isCompactPhone -> 11.5.sp
                                else -> 12.5.sp
                            },
                            fontWeight = FontWeight.ExtraBold,
                        ),
                    )
                }
                Spacer(modifier = Modifier.width(8.dp))
                // Prefills the demo learner credentials.
                val onShowcaseFill = remember(mode, email, credential, onClearError) {
                    {
                        // Setting the mode first makes the credential block compose in LEARNER_ID
                        // mode. These writes bypass the field's value callback, but the preset ID
                        // has no lowercase letters for it to change.
                        mode.value = AuthMode.LEARNER_ID
                        email.value = "evaluator.student@learning-portal.example"
                        credential.value = "TSA-2026-88F4A2"
                        onClearError()
                    }
                }
                // Disabled while busy, like the demo link, so fields cannot be overwritten during
                // a sign-in.
                Text(
                    text = "Fill Showcase ID",
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(enabled = !busy, onClick = onShowcaseFill)
                        .padding(horizontal = 2.dp, vertical = 5.dp),
                    color = DarkSkyLight,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    style = MaterialTheme.typography.labelLarge.copy(
                        fontSize = when {
                            // Uses the same size ladder as the demo link, so both links in the row
                            // render at matching sizes.
                            isSmallPhone -> 11.sp
                            isCompactPhone -> 11.5.sp
                            else -> 12.5.sp
                        },
                        fontWeight = FontWeight.ExtraBold,
                    ),
                )
            }
        }
    }
}
