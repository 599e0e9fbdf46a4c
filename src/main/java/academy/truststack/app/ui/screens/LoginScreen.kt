/*
 * Draws the sign-in screen and turns user input into calls to the caller's callbacks. The screen
 * keeps only four pieces of state: the chosen auth mode, the identifier, the password and the
 * password-visibility flag. The busy flag and the error text arrive as parameters. Each edit or
 * tab switch calls onClearError, and a submit from the button or the keyboard's Done key calls
 * onSignIn with the current values and mode. One size tier (compact, medium or default) is picked
 * from the space BoxWithConstraints reports, and the sizes below read that tier. LoginInputField
 * draws both text fields, and the colour constants at the end supply the palette.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.AuthMode
import academy.truststack.app.ui.theme.BrandSky
import academy.truststack.app.ui.theme.TrustStackAcademyTheme
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.rounded.AlternateEmail
import androidx.compose.material.icons.rounded.Badge
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Dark obsidian login screen.
 *
 * Scales logo, header, card and spacing by the available width and height;
 * the content scrolls vertically when it does not fit.
 */
@Composable
fun LoginScreen(
    busy: Boolean,
    errorMessage: String?,
    onClearError: () -> Unit,
    onSignIn: (email: String, credential: String, authMode: AuthMode) -> Unit,
    onTryDemo: () -> Unit,
    onAdminDashboardClick: () -> Unit,
) {
    // Held with rememberSaveable so the chosen tab survives configuration changes and saved-state
    // restoration; an enum value can be saved because Kotlin enums are Serializable. The screen
    // opens on the LEARNER_ID tab.
    var authMode by rememberSaveable { mutableStateOf(AuthMode.LEARNER_ID) }
    // One text value serves both tabs. Switching tabs does not clear it, so text typed under one
    // tab is sent under the other. It reaches onSignIn as the email argument whichever mode is
    // active.
    var email by rememberSaveable { mutableStateOf("") }
    // The typed password is saved the same way. Masking only changes how it is drawn, so onSignIn
    // receives the raw typed characters.
    var credential by rememberSaveable { mutableStateOf("") }
    // Affects only how the password field is drawn. It starts false, so the password is masked,
    // and the trailing eye button flips it.
    var showPassword by rememberSaveable { mutableStateOf(false) }
    // Captured once here so the submit button and both keyboard actions can dismiss the keyboard
    // by clearing focus.
    val focusManager = LocalFocusManager.current

    // The gradient fills the whole window, including the area behind system bars, because window
    // insets are applied only to the inner BoxWithConstraints.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(DarkObsidianTop, DarkObsidianMid, DarkObsidianEnd),
                ),
            ),
    ) {
        // Three soft glows drawn over the background and behind the content. Each brush uses the
        // same centre and radius as its circle, so the colour fades to transparent exactly at the
        // circle's edge and no hard rim shows. Radii scale with width only: on a 400 px wide
        // canvas the first glow has a 0.72 × 400 = 288 px radius.
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Upper-left glow, centred at 15 % of the width and 8 % of the height.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(DarkCyanGlow.copy(alpha = 0.20f), Color.Transparent),
                    center = Offset(size.width * 0.15f, size.height * 0.08f),
                    radius = size.width * 0.72f,
                ),
                center = Offset(size.width * 0.15f, size.height * 0.08f),
                radius = size.width * 0.72f,
            )
            // Upper-right glow, centred at 90 % of the width and 22 % of the height, with a
            // slightly higher alpha than the first.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(DarkVioletGlow.copy(alpha = 0.22f), Color.Transparent),
                    center = Offset(size.width * 0.90f, size.height * 0.22f),
                    radius = size.width * 0.72f,
                ),
                center = Offset(size.width * 0.90f, size.height * 0.22f),
                radius = size.width * 0.72f,
            )
            // Lower glow, centred at 75 % of the width and 88 % of the height, with the smallest
            // radius factor of the three.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(BrandSky.copy(alpha = 0.14f), Color.Transparent),
                    center = Offset(size.width * 0.75f, size.height * 0.88f),
                    radius = size.width * 0.68f,
                ),
                center = Offset(size.width * 0.75f, size.height * 0.88f),
                radius = size.width * 0.68f,
            )
        }

        // Insets padding is applied before measuring. As a result, maxWidth and maxHeight are the
        // space left after system bars and cutouts, and the tier is chosen from that space rather
        // than from the raw window size.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing),
            contentAlignment = Alignment.Center,
        ) {
            // The screen is compact when either side is short. A 360 by 760 dp area is compact
            // because 360 is under 365. A 400 by 670 dp area is compact because 670 is under 680.
            val compact = maxWidth < 365.dp || maxHeight < 680.dp
            // Medium needs compact to be false and either side under the larger limits. A 380 by
            // 800 dp area is medium by width, and a 400 by 700 dp area is medium by height. A 420
            // by 800 dp area falls through to the default sizes. Compact and medium can therefore
            // never both be true.
            val medium = !compact && (maxWidth < 395.dp || maxHeight < 760.dp)

            // Each when below checks compact first, then medium, then falls back to the default.
            // In every table the values grow from compact to medium to default, so a new size
            // added here should keep that order.
            val horizontalPad = when {
                compact -> 14.dp
                medium -> 16.dp
                else -> 20.dp
            }

            // Besides padding the scroll column, this value sets the inner column's minimum
            // height: twice it is subtracted from maxHeight, so a larger value leaves less room
            // for the centred content.
            val verticalPad = when {
                compact -> 8.dp
                medium -> 10.dp
                else -> 14.dp
            }

            // Outer size of the logo tile. The icon fills what is left after logoInner padding on
            // each side: 74 − 2 × 11 = 52 dp on default screens, 66 − 20 = 46 dp on medium and 56
            // − 18 = 38 dp on compact.
            val logoSize = when {
                compact -> 56.dp
                medium -> 66.dp
                else -> 74.dp
            }

            // One radius is shared by the logo's shadow, clip, background and border, so all of
            // them follow the same outline.
            val logoRadius = when {
                compact -> 18.dp
                medium -> 20.dp
                else -> 22.dp
            }

            // Gap between the logo's border and its icon, applied on all four sides.
            val logoInner = when {
                compact -> 9.dp
                medium -> 10.dp
                else -> 11.dp
            }

            // Title font size. The title's line height is this value plus 4, so 27 sp becomes 31
            // sp and 22.5 sp becomes 26.5 sp.
            val titleSize = when {
                compact -> 22.5.sp
                medium -> 24.5.sp
                else -> 27.sp
            }

            val helperSize = when {
                compact -> 12.sp
                medium -> 12.8.sp
                else -> 13.5.sp
            }

            // Kept 4 to 5 sp above helperSize so the lines of the wrapped helper paragraph do not
            // crowd each other.
            val helperLineHeight = when {
                compact -> 16.sp
                medium -> 17.5.sp
                else -> 18.5.sp
            }

            // Inner padding of the form card on all sides.
            val formPadding = when {
                compact -> 14.dp
                medium -> 16.dp
                else -> 18.dp
            }

            // Used both above and below the card, so the card keeps equal distance from the header
            // and the footer.
            val formGap = when {
                compact -> 10.dp
                medium -> 14.dp
                else -> 18.dp
            }

            // Only two steps: medium screens use the default spacing between rows of the form
            // card.
            val fieldGap = when {
                compact -> 9.dp
                else -> 12.dp
            }

            // Passed to both text fields as fieldHeight, where it acts as a minimum height, not a
            // fixed one.
            val inputHeight = when {
                compact -> 44.dp
                medium -> 46.dp
                else -> 48.dp
            }

            // Shared by the sign-in and demo buttons so they match; only the compact tier shrinks
            // it.
            val primaryButtonHeight = when {
                compact -> 46.dp
                else -> 48.dp
            }

            // Scrolls when the content is taller than the space. A scrolling column gives its
            // child unbounded height, so the inner column gets a minimum height of maxHeight minus
            // twice verticalPad, which is exactly what this padding uses up. With 800 dp on a
            // medium screen that is 800 − 2 × 10 = 780 dp. The value is clamped at zero so a tiny
            // area cannot produce a negative height. widthIn caps the content at 420 dp on wide
            // screens while fillMaxWidth lets it shrink on narrow ones.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = horizontalPad, vertical = verticalPad),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Fills at least the visible height so the content stays vertically centred.
                Column(
                    modifier = Modifier
                        .widthIn(max = 420.dp)
                        .fillMaxWidth()
                        .heightIn(min = (this@BoxWithConstraints.maxHeight - verticalPad * 2f).coerceAtLeast(0.dp)),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Header group of logo, badge, title and helper text. Grouping it means
                    // formGap is added only between the header, the card and the footer, not
                    // inside the header.
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Logo tile. The shadow, the clip and the gradient background all use the
                        // logoRadius shape, and clip comes before background so the gradient's
                        // corners are rounded.
                        Box(
                            modifier = Modifier
                                .size(logoSize)
                                .shadow(
                                    elevation = 16.dp,
                                    shape = RoundedCornerShape(logoRadius),
                                    ambientColor = DarkCyanGlow.copy(alpha = 0.35f),
                                    spotColor = DarkCyanGlow.copy(alpha = 0.35f),
                                )
                                .clip(RoundedCornerShape(logoRadius))
                                .background(
                                    brush = Brush.linearGradient(
                                        colors = listOf(Color(0xFF0E2444), Color(0xFF07162B)),
                                    ),
                                ),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // A transparent Surface that adds only the two-colour gradient border
                            // over the tile's background. It uses the same shape so the border
                            // follows the rounded corners.
                            Surface(
                                modifier = Modifier.fillMaxSize(),
                                shape = RoundedCornerShape(logoRadius),
                                color = Color.Transparent,
                                border = BorderStroke(
                                    width = 1.5.dp,
                                    brush = Brush.linearGradient(
                                        colors = listOf(
                                            DarkCyanGlow.copy(alpha = 0.60f),
                                            DarkVioletGlow.copy(alpha = 0.45f),
                                        ),
                                    ),
                                ),
                            ) {
                                // Padding here keeps the icon clear of the border stroke.
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(logoInner),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // Decorative, so contentDescription is null and accessibility
                                    // services skip it.
                                    Icon(
                                        imageVector = Icons.Default.VerifiedUser,
                                        contentDescription = null,
                                        tint = DarkCyanGlow,
                                        modifier = Modifier.fillMaxSize(),
                                    )
                                }
                            }
                        }

                        // This spacer and the other inline sizes that follow switch on compact
                        // alone, so medium and default screens share those values.
                        Spacer(Modifier.height(if (compact) 8.dp else 10.dp))

                        // A 999 dp corner radius is larger than half the pill's height, so both
                        // ends are fully rounded at any text size.
                        Surface(
                            shape = RoundedCornerShape(999.dp),
                            color = DarkCyanGlow.copy(alpha = 0.12f),
                            border = BorderStroke(1.dp, DarkCyanGlow.copy(alpha = 0.35f)),
                        ) {
                            // Fixed badge text. Its font drops from 10.5 sp to 9.5 sp and its
                            // padding tightens on compact screens.
                            Text(
                                text = "Secure Learner Sign-In",
                                modifier = Modifier.padding(
                                    horizontal = if (compact) 10.dp else 12.dp,
                                    vertical = if (compact) 4.dp else 5.dp,
                                ),
                                color = DarkCyanGlow,
                                style = MaterialTheme.typography.labelSmall.copy(
                                    fontSize = if (compact) 9.5.sp else 10.5.sp,
                                    fontWeight = FontWeight.Bold,
                                ),
                            )
                        }

                        Spacer(Modifier.height(if (compact) 6.dp else 8.dp))

                        // The title is built as an annotated string so its two parts can carry
                        // different span styles within one Text.
                        Text(
                            text = buildAnnotatedString {
                                // The first part is solid white.
                                withStyle(SpanStyle(color = Color.White, fontWeight = FontWeight.Black)) {
                                    append("Brightfield ")
                                }
                                // The second part is painted with a three-colour gradient brush
                                // through SpanStyle, so the gradient fills the glyphs themselves.
                                withStyle(
                                    SpanStyle(
                                        brush = Brush.linearGradient(
                                            listOf(
                                                DarkCyanGlow,
                                                DarkSkyAccent,
                                                Color(0xFFA855F7),
                                            ),
                                        ),
                                        fontWeight = FontWeight.Black,
                                    ),
                                ) {
                                    // The Text is one line with softWrap off, so when the title is
                                    // too wide the ellipsis cuts into this trailing part.
                                    append("Campus LMS")
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.displaySmall.copy(
                                fontSize = titleSize,
                                lineHeight = (titleSize.value + 4).sp,
                            ),
                            maxLines = 1,
                            softWrap = false,
                            overflow = TextOverflow.Ellipsis,
                        )

                        Spacer(Modifier.height(if (compact) 4.dp else 6.dp))

                        // Fixed helper paragraph. It wraps freely and is centred, and the 4 dp
                        // side padding keeps it slightly inside the column's edges.
                        Text(
                            text = "Sign in with your normal Brightfield Campus web credentials to access all enrolled courses, labs, Brainbox AI, and verified credentials.",
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 4.dp),
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontSize = helperSize,
                                lineHeight = helperLineHeight,
                                fontWeight = FontWeight.Medium,
                            ),
                            color = DarkSlateText,
                            textAlign = TextAlign.Center,
                        )
                    }

                    Spacer(Modifier.height(formGap))

                    // Form card. Its rows are spaced by fieldGap through the Column inside, so
                    // adding a row also adds a gap.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(if (compact) 20.dp else 24.dp),
                        color = DarkGlassCardBg,
                        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.14f)),
                        shadowElevation = 16.dp,
                    ) {
                        // spacedBy puts fieldGap between adjacent children only. The error banner
                        // gets its gaps only while it is shown, so the card grows and shrinks with
                        // it.
                        Column(
                            modifier = Modifier.padding(formPadding),
                            verticalArrangement = Arrangement.spacedBy(fieldGap),
                        ) {
                            // Segmented control: two equal-weight tabs inside a faintly tinted
                            // track. The 3 dp padding and the 3 dp spacing keep the track visible
                            // around the selected tab.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(if (compact) 13.dp else 15.dp))
                                    .background(Color.White.copy(alpha = 0.055f))
                                    .padding(3.dp),
                                horizontalArrangement = Arrangement.spacedBy(3.dp),
                            ) {
                                // Learner ID tab. A click sets the mode and clears any error,
                                // leaving the typed values as they are. Its fill, border, icon
                                // tint and label colour all compare authMode with LEARNER_ID, so
                                // it looks selected only while that is the current mode.
                                Surface(
                                    onClick = {
                                        authMode = AuthMode.LEARNER_ID
                                        onClearError()
                                    },
                                    modifier = Modifier
                                        .weight(1f)
                                        .heightIn(min = if (compact) 38.dp else 42.dp),
                                    shape = RoundedCornerShape(if (compact) 9.dp else 11.dp),
                                    color = if (authMode == AuthMode.LEARNER_ID) DarkSegmentSelected else Color.Transparent,
                                    border = if (authMode == AuthMode.LEARNER_ID) {
                                        // Thin cyan outline marks the selected tab.
                                        BorderStroke(1.dp, DarkCyanGlow.copy(alpha = 0.22f))
                                    } else {
                                        // An unselected tab has no border and a transparent fill,
                                        // so only the track shows behind it.
                                        null
                                    },
                                ) {
                                    // Content is centred. Horizontal padding drops to 5 dp on
                                    // compact screens so the label fits in half the card width.
                                    Row(
                                        modifier = Modifier.padding(
                                            horizontal = if (compact) 5.dp else 8.dp,
                                            vertical = if (compact) 7.dp else 9.dp,
                                        ),
                                        horizontalArrangement = Arrangement.Center,
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        // Decorative icon whose tint follows selection.
                                        Icon(
                                            imageVector = Icons.Rounded.Badge,
                                            contentDescription = null,
                                            modifier = Modifier.size(if (compact) 12.dp else 14.dp),
                                            tint = if (authMode == AuthMode.LEARNER_ID) DarkCyanGlow else DarkHintText,
                                        )
                                        Spacer(Modifier.width(if (compact) 3.dp else 4.dp))
                                        // The label is single-line and ellipsised instead of
                                        // wrapping, so both tabs keep the same height.
                                        Text(
                                            text = "Learner ID",
                                            style = MaterialTheme.typography.labelMedium.copy(
                                                fontSize = if (compact) 9.5.sp else 11.sp,
                                                lineHeight = 15.sp,
                                                fontWeight = FontWeight.Black,
                                            ),
                                            color = if (authMode == AuthMode.LEARNER_ID) DarkCyanGlow else DarkHintText,
                                            maxLines = 1,
                                            softWrap = false,
                                            overflow = TextOverflow.Ellipsis,
                                        )
                                    }
                                }
                                // Email tab. It mirrors the Learner ID tab, but every selection
                                // check compares authMode with EMAIL_ID.
                                Surface(
                                    onClick = {
                                        authMode = AuthMode.EMAIL_ID
                                        onClearError()
                                    },
                                    modifier = Modifier
                                        .weight(1f)
                                        .heightIn(min = if (compact) 38.dp else 42.dp),
                                    shape = RoundedCornerShape(if (compact) 9.dp else 11.dp),
                                    color = if (authMode == AuthMode.EMAIL_ID) DarkSegmentSelected else Color.Transparent,
                                    border = if (authMode == AuthMode.EMAIL_ID) {
                                        BorderStroke(1.dp, DarkCyanGlow.copy(alpha = 0.22f))
                                    } else {
                                        null
                                    },
                                ) {
                                    Row(
                                        modifier = Modifier.padding(
                                            horizontal = if (compact) 5.dp else 8.dp,
                                            vertical = if (compact) 7.dp else 9.dp,
                                        ),
                                        horizontalArrangement = Arrangement.Center,
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Icon(
                                            imageVector = Icons.Rounded.AlternateEmail,
                                            contentDescription = null,
                                            modifier = Modifier.size(if (compact) 12.dp else 14.dp),
                                            tint = if (authMode == AuthMode.EMAIL_ID) DarkCyanGlow else DarkHintText,
                                        )
                                        Spacer(Modifier.width(if (compact) 3.dp else 4.dp))
                                        // Compact screens use a shorter label so it fits the
                                        // narrower tab.
                                        Text(
                                            text = if (compact) "Email" else "Email-ID",
                                            style = MaterialTheme.typography.labelMedium.copy(
                                                fontSize = if (compact) 9.5.sp else 11.sp,
                                                lineHeight = 15.sp,
                                                fontWeight = FontWeight.Black,
                                            ),
                                            color = if (authMode == AuthMode.EMAIL_ID) DarkCyanGlow else DarkHintText,
                                            maxLines = 1,
                                            softWrap = false,
                                            overflow = TextOverflow.Ellipsis,
                                        )
                                    }
                                }
                            }

                            // Identifier field shared by both modes. Each edit stores the text and
                            // calls onClearError, so a shown error disappears on the first
                            // keystroke. The placeholder text changes with the mode, but the
                            // stored value does not.
                            LoginInputField(
                                value = email,
                                onValueChange = {
                                    email = it
                                    onClearError()
                                },
                                leadingIcon = Icons.Rounded.AlternateEmail,
                                placeholder = if (authMode == AuthMode.LEARNER_ID) {
                                    "Enter Learner ID or Email-ID"
                                } else {
                                    "learner@brightfield.example"
                                },
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = if (authMode == AuthMode.EMAIL_ID) {
                                        // The email keyboard layout is used only in EMAIL_ID mode.
                                        // In LEARNER_ID mode the placeholder invites either an ID
                                        // or an address, so the plain text keyboard is used.
                                        KeyboardType.Email
                                    } else {
                                        KeyboardType.Text
                                    },
                                    imeAction = ImeAction.Next,
                                ),
                                keyboardActions = KeyboardActions(
                                    onNext = { focusManager.clearFocus() },
                                ),
                                fieldHeight = inputHeight,
                            )

                            // Password field. Edits clear the error in the same way as the
                            // identifier field. The Done key clears focus and then calls onSignIn
                            // only when not busy. The check is needed because a keyboard action is
                            // not blocked by the button's enabled flag, so without it a second
                            // request could start while one is running.
                            LoginInputField(
                                value = credential,
                                onValueChange = {
                                    credential = it
                                    onClearError()
                                },
                                leadingIcon = Icons.Rounded.Lock,
                                placeholder = "Password",
                                visualTransformation = if (showPassword) {
                                    // Shows the typed characters as they are while showPassword is
                                    // true.
                                    VisualTransformation.None
                                } else {
                                    // Masks each character while hidden. The stored value is
                                    // unchanged.
                                    PasswordVisualTransformation()
                                },
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Password,
                                    imeAction = ImeAction.Done,
                                ),
                                keyboardActions = KeyboardActions(
                                    onDone = {
                                        focusManager.clearFocus()
                                        if (!busy) onSignIn(email, credential, authMode)
                                    },
                                ),
                                fieldHeight = inputHeight,
                                trailingContent = {
                                    IconButton(
                                        onClick = { showPassword = !showPassword },
                                        modifier = Modifier.size(34.dp),
                                    ) {
                                        // The icon shows what a tap will do: VisibilityOff while
                                        // the password is visible and Visibility while it is
                                        // hidden. The contentDescription gives screen readers the
                                        // same action as text.
                                        Icon(
                                            imageVector = if (showPassword) {
                                                Icons.Rounded.VisibilityOff
                                            } else {
                                                Icons.Rounded.Visibility
                                            },
                                            contentDescription = if (showPassword) {
                                                "Hide password"
                                            } else {
                                                "Show password"
                                            },
                                            tint = DarkHintText,
                                            modifier = Modifier.size(18.dp),
                                        )
                                    }
                                },
                            )

                            // The banner appears only for non-null, non-blank text, so passing
                            // null or a whitespace-only string hides it. isNullOrBlank also lets
                            // the compiler treat errorMessage as non-null inside the block, which
                            // is why it can be passed straight to Text.
                            if (!errorMessage.isNullOrBlank()) {
                                Surface(
                                    shape = RoundedCornerShape(if (compact) 12.dp else 14.dp),
                                    color = Color(0xFFF43F5E).copy(alpha = 0.10f),
                                    border = BorderStroke(1.dp, Color(0xFFFB7185).copy(alpha = 0.35f)),
                                ) {
                                    // Top alignment keeps the icon beside the first line when a
                                    // long message wraps.
                                    Row(
                                        modifier = Modifier.padding(
                                            horizontal = 12.dp,
                                            vertical = if (compact) 8.dp else 10.dp,
                                        ),
                                        verticalAlignment = Alignment.Top,
                                    ) {
                                        // Decorative; the message text carries the meaning.
                                        Icon(
                                            imageVector = Icons.Rounded.ErrorOutline,
                                            contentDescription = null,
                                            tint = Color(0xFFFDA4AF),
                                            modifier = Modifier.size(16.dp),
                                        )
                                        Spacer(Modifier.width(7.dp))
                                        // The message wraps with no line limit, so the ellipsis
                                        // overflow takes effect only if the banner's height is
                                        // constrained.
                                        Text(
                                            text = errorMessage,
                                            color = Color(0xFFFECDD3),
                                            style = MaterialTheme.typography.bodyMedium.copy(
                                                fontSize = if (compact) 11.5.sp else 12.3.sp,
                                                lineHeight = if (compact) 15.sp else 17.sp,
                                                fontWeight = FontWeight.Medium,
                                            ),
                                            softWrap = true,
                                            overflow = TextOverflow.Ellipsis,
                                        )
                                    }
                                }
                            }

                            // Primary submit. Clearing focus first closes the keyboard. The
                            // current identifier, password and mode then go to onSignIn exactly as
                            // typed, with no emptiness or format check here. While busy the button
                            // is disabled, which blocks repeated taps; the disabled colours are
                            // faded versions of the enabled ones.
                            Button(
                                onClick = {
                                    focusManager.clearFocus()
                                    onSignIn(email, credential, authMode)
                                },
                                enabled = !busy,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(primaryButtonHeight),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = DarkCyanGlow,
                                    contentColor = Color(0xFF03141C),
                                    disabledContainerColor = DarkCyanGlow.copy(alpha = 0.45f),
                                    disabledContentColor = Color(0xFF033644).copy(alpha = 0.70f),
                                ),
                                shape = RoundedCornerShape(if (compact) 12.dp else 14.dp),
                                elevation = ButtonDefaults.buttonElevation(
                                    defaultElevation = 10.dp,
                                    pressedElevation = 4.dp,
                                ),
                            ) {
                                // Cross-fades between the arrow and a spinner as busy changes.
                                // Both are 18 dp, so the label beside them stays in place.
                                AnimatedContent(targetState = busy, label = "login-loading") { isBusy ->
                                    if (isBusy) {
                                        CircularProgressIndicator(
                                            modifier = Modifier.size(18.dp),
                                            color = Color(0xFF03141C),
                                            strokeWidth = 2.3.dp,
                                        )
                                    } else {
                                        Icon(
                                            imageVector = Icons.AutoMirrored.Rounded.ArrowForward,
                                            contentDescription = null,
                                            modifier = Modifier.size(18.dp),
                                        )
                                    }
                                }
                                Spacer(Modifier.width(7.dp))
                                // The label stays the same while busy; only the icon slot changes.
                                Text(
                                    text = "Sign in to App",
                                    fontWeight = FontWeight.Black,
                                    fontSize = if (compact) 12.8.sp else 13.8.sp,
                                )
                            }

                            // Demo entry goes straight to onTryDemo. It is disabled while busy,
                            // like every other action on the card, so no second flow can start
                            // during a sign-in.
                            OutlinedButton(
                                onClick = onTryDemo,
                                enabled = !busy,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(primaryButtonHeight),
                                shape = RoundedCornerShape(if (compact) 12.dp else 14.dp),
                                border = BorderStroke(1.dp, DarkSkyLight.copy(alpha = 0.35f)),
                            ) {
                                Text(
                                    text = "Try Demo",
                                    color = DarkSkyLight,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = if (compact) 12.5.sp else 13.5.sp,
                                )
                            }

                            // The staff console is a second workspace reached from this screen.
                            TextButton(
                                onClick = onAdminDashboardClick,
                                enabled = !busy,
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                // The label comes from LoginWorkspace.GLOBAL_ADMIN rather than a
                                // literal in this file.
                                Text(
                                    text = LoginWorkspace.GLOBAL_ADMIN.label,
                                    color = DarkMutedText,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = if (compact) 12.sp else 13.sp,
                                )
                            }
                        }
                    }

                    // Same gap as above the card, separating the card from the footer.
                    Spacer(Modifier.height(formGap))

                    // Footer lines are 3 dp apart and centred.
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(3.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Shield icon and status line are centred together as one row.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center,
                        ) {
                            Icon(
                                imageVector = Icons.Default.VerifiedUser,
                                contentDescription = null,
                                modifier = Modifier.size(13.dp),
                                tint = DarkEmerald,
                            )
                            Spacer(Modifier.width(5.dp))
                            // Fixed status text. Its font size steps with all three tiers, unlike
                            // most inline sizes, which switch on compact alone.
                            Text(
                                text = "Android Keystore Encrypted · Syncs with brightfield.example",
                                style = MaterialTheme.typography.bodyMedium.copy(
                                    fontSize = when {
                                        compact -> 10.5.sp
                                        medium -> 11.sp
                                        else -> 11.5.sp
                                    },
                                    lineHeight = 15.sp,
                                    fontWeight = FontWeight.SemiBold,
                                ),
                                color = DarkSlateText,
                                textAlign = TextAlign.Center,
                            )
                        }
                        // Fixed support line. It uses the same tiered size as the line above, in
                        // the dimmer hint colour.
                        Text(
                            text = "Need access support? helpdesk@brightfield.example",
                            modifier = Modifier.fillMaxWidth(),
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontSize = when {
                                    compact -> 10.5.sp
                                    medium -> 11.sp
                                    else -> 11.5.sp
                                },
                                lineHeight = 15.sp,
                            ),
                            color = DarkHintText,
                            textAlign = TextAlign.Center,
                        )
                        // Adds 2 dp on top of the 3 dp column spacing to set the last line
                        // slightly apart.
                        Spacer(Modifier.height(2.dp))
                        // Smallest text on the screen, with slight letter spacing and a reduced
                        // alpha.
                        Text(
                            text = "Mobile App Development © Brightfield Labs",
                            modifier = Modifier.fillMaxWidth(),
                            style = MaterialTheme.typography.bodySmall.copy(
                                fontSize = if (compact) 9.sp else 9.5.sp,
                                lineHeight = 13.sp,
                                letterSpacing = 0.3.sp,
                                fontWeight = FontWeight.Medium,
                            ),
                            color = DarkHintText.copy(alpha = 0.85f),
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a rounded single-line input with BasicTextField, so the screen sets its border,
 * placeholder and padding itself. The border thickens and turns cyan while the field has focus. A
 * placeholder sits beneath the text field in a shared Box and shows only while the value is empty.
 * The caller owns the value and receives every edit through onValueChange.
 */
@Composable
private fun LoginInputField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    leadingIcon: ImageVector,
    modifier: Modifier = Modifier,
    fieldHeight: Dp = 46.dp,
    trailingContent: (@Composable () -> Unit)? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    // Focus is kept with plain remember, so it is not restored after recreation. The text field's
    // focus callback sets it, and only the border reads it.
    var focused by remember { mutableStateOf(false) }
    // One shape is used for both the Surface's outline and its border.
    val shape = RoundedCornerShape(13.dp)
    // Stronger cyan while focused, faint white otherwise.
    val borderColor = if (focused) DarkCyanGlow.copy(alpha = 0.75f) else Color.White.copy(alpha = 0.12f)

    // heightIn sets only a minimum, so the field can grow beyond fieldHeight if its text needs
    // more room. The border width goes from 1 dp to 1.5 dp on focus.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = fieldHeight),
        shape = shape,
        color = DarkInputBg,
        border = BorderStroke(if (focused) 1.5.dp else 1.dp, borderColor),
    ) {
        // End padding drops from 13 dp to 6 dp when trailing content is present. The trailing
        // button is 34 dp around an 18 dp icon, so it already adds its own space.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 13.dp,
                    end = if (trailingContent == null) 13.dp else 6.dp,
                    top = 10.dp,
                    bottom = 10.dp,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = leadingIcon,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = DarkSkyAccent,
            )
            // Fixed gap between the leading icon and the text.
            Spacer(Modifier.width(10.dp))
            // The placeholder and the text field are stacked in this Box. The text field is drawn
            // second, so it sits on top and still receives taps.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The placeholder disappears on the first character and returns when the field is
                // cleared. Focus alone does not hide it.
                if (value.isEmpty()) {
                    // Single-line, ellipsised and 14 sp, slightly smaller than the 14.5 sp input
                    // text.
                    Text(
                        text = placeholder,
                        style = MaterialTheme.typography.bodyLarge.copy(
                            color = DarkHintText,
                            fontSize = 14.sp,
                            lineHeight = 19.sp,
                        ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // singleLine keeps the text on one line, so the Enter key triggers the IME action
                // passed in keyboardActions. Keyboard options, actions and the visual
                // transformation are passed through unchanged from the caller.
                BasicTextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .onFocusChanged { focused = it.isFocused },
                    singleLine = true,
                    textStyle = MaterialTheme.typography.bodyLarge.copy(
                        color = Color.White,
                        fontSize = 14.5.sp,
                        lineHeight = 19.sp,
                        fontWeight = FontWeight.SemiBold,
                    ),
                    cursorBrush = SolidColor(DarkCyanGlow),
                    keyboardOptions = keyboardOptions,
                    keyboardActions = keyboardActions,
                    visualTransformation = visualTransformation,
                )
            }
            // The extra spacer and the trailing slot are added only when the caller supplies one.
            if (trailingContent != null) {
                Spacer(Modifier.width(4.dp))
                trailingContent()
            }
        }
    }
}

/**
 * Palette for this screen. The private colours are visible only in this file, while the internal
 * ones can be used anywhere in the module.
 */
private val DarkObsidianTop = Color(0xFF030B1A)
private val DarkObsidianMid = Color(0xFF07182F)
private val DarkObsidianEnd = Color(0xFF0A2240)
private val DarkGlassCardBg = Color(0xE00D1E38)
private val DarkInputBg = Color(0xEB071326)
/**
 * Internal, like DarkCyanGlow, DarkSkyLight, DarkEmerald, DarkMutedText and DarkHintText below, so
 * these values are reachable from outside this file.
 */
internal val DarkSegmentSelected = Color(0xFF163056)
internal val DarkCyanGlow = Color(0xFF00D4FF)
private val DarkSkyAccent = Color(0xFF38BDF8)
internal val DarkSkyLight = Color(0xFF7DD3FC)
private val DarkVioletGlow = Color(0xFF7C3AED)
internal val DarkEmerald = Color(0xFF34D399)
private val DarkSlateText = Color(0xFFCBD5E1)
internal val DarkMutedText = Color(0xFF94A3B8)
internal val DarkHintText = Color(0xFF64748B)

/**
 * Preview at 360 by 760 dp. The width is under 365, so it renders the compact tier.
 */
@Preview(showBackground = true, name = "Login Screen Responsive", widthDp = 360, heightDp = 760)
@Composable
private fun LoginScreenResponsivePreview() {
    // The theme wrapper lets the MaterialTheme typography read here resolve to the app theme.
    TrustStackAcademyTheme {
        // Every callback is a no-op, and the blank error string keeps the banner hidden.
        LoginScreen(
            busy = false,
            errorMessage = "",
            onClearError = {},
            onSignIn = { _, _, _ -> },
            onTryDemo = {},
            onAdminDashboardClick = {},
        )
    }
}
