/*
 * Sets up the app's Material 3 look and two reusable containers. TrustStackAcademyTheme supplies a
 * font family, a light color scheme and typography to everything inside it. It also caps the
 * user's font scale before any text is measured. ExecutiveGlassCanvas paints a full-screen
 * gradient with three soft glows behind its content. GlassCard is a bordered, rounded surface for
 * grouping content on top of that backdrop.
 */
package academy.truststack.app.ui.theme

import academy.truststack.app.R
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each entry binds a weight and style to a font resource. SemiBold is served by the medium file,
 * so SemiBold and Medium text look the same. Other weight and style combinations are matched to
 * the closest face declared here.
 */
val AlegreyaSansFontFamily = FontFamily(
    Font(R.font.alegreya_sans_regular, FontWeight.Normal),
    Font(R.font.alegreya_sans_italic, FontWeight.Normal, FontStyle.Italic),
    Font(R.font.alegreya_sans_medium, FontWeight.Medium),
    Font(R.font.alegreya_sans_medium, FontWeight.SemiBold),
    Font(R.font.alegreya_sans_bold, FontWeight.Bold),
    Font(R.font.alegreya_sans_bold_italic, FontWeight.Bold, FontStyle.Italic),
    Font(R.font.alegreya_sans_extrabold, FontWeight.ExtraBold),
    Font(R.font.alegreya_sans_black, FontWeight.Black)
)

/**
 * There is only a light scheme, and the theme does not switch on the system dark setting. Slots
 * not named here keep the lightColorScheme defaults.
 */
private val TrustStackLightScheme = lightColorScheme(
    primary = BrandSky,
    onPrimary = Color.White,
    primaryContainer = CanvasSky,
    onPrimaryContainer = InkDeepNavy,
    secondary = BrandViolet,
    onSecondary = Color.White,
    secondaryContainer = CanvasViolet,
    onSecondaryContainer = InkDeepNavy,
    tertiary = StatusSuccess,
    onTertiary = Color.White,
    background = CanvasBase,
    onBackground = InkPrimary,
    surface = Color.White,
    onSurface = InkPrimary,
    surfaceVariant = GlassSubtle,
    onSurfaceVariant = InkSecondary,
    error = StatusError,
    onError = Color.White,
    outline = GlassBorder
)

/**
 * The default Material 3 type scale. Styles copied from it keep their default size and spacing and
 * change only the font family.
 */
private val BaseTypography = Typography()
/**
 * Styles built from a fresh TextStyle do not inherit the Material defaults. Any field they omit
 * stays unspecified: titleLarge, for example, sets no letterSpacing.
 */
private val TrustStackTypography = Typography(
    displayLarge = BaseTypography.displayLarge.copy(fontFamily = AlegreyaSansFontFamily),
    displayMedium = BaseTypography.displayMedium.copy(fontFamily = AlegreyaSansFontFamily),
    displaySmall = TextStyle(
        fontWeight = FontWeight.Black, fontSize = 29.sp, letterSpacing = (-0.4).sp, lineHeight = 34.sp,
        fontFamily = AlegreyaSansFontFamily
    ),
    headlineLarge = BaseTypography.headlineLarge.copy(fontFamily = AlegreyaSansFontFamily),
    headlineMedium = TextStyle(
        fontWeight = FontWeight.ExtraBold, fontSize = 23.sp, letterSpacing = (-0.3).sp, lineHeight = 28.sp,
        fontFamily = AlegreyaSansFontFamily
    ),
    headlineSmall = BaseTypography.headlineSmall.copy(fontFamily = AlegreyaSansFontFamily),
    titleLarge = TextStyle(
        fontWeight = FontWeight.ExtraBold, fontSize = 19.sp, lineHeight = 24.sp,
        fontFamily = AlegreyaSansFontFamily
    ),
    titleMedium = TextStyle(
        fontWeight = FontWeight.Bold, fontSize = 15.5.sp, lineHeight = 21.sp,
        fontFamily = AlegreyaSansFontFamily
    ),
    titleSmall = BaseTypography.titleSmall.copy(fontFamily = AlegreyaSansFontFamily),
    bodyLarge = TextStyle(
        fontWeight = FontWeight.Normal, fontSize = 15.5.sp, lineHeight = 23.sp,
        fontFamily = AlegreyaSansFontFamily
    ),
    bodyMedium = TextStyle(
        fontWeight = FontWeight.Normal, fontSize = 14.sp, lineHeight = 20.sp,
        fontFamily = AlegreyaSansFontFamily
    ),
    bodySmall = BaseTypography.bodySmall.copy(fontFamily = AlegreyaSansFontFamily),
    labelLarge = TextStyle(
        fontWeight = FontWeight.ExtraBold, fontSize = 13.5.sp, lineHeight = 17.sp,
        fontFamily = AlegreyaSansFontFamily
    ),
    labelMedium = BaseTypography.labelMedium.copy(fontFamily = AlegreyaSansFontFamily),
    labelSmall = TextStyle(
        fontWeight = FontWeight.ExtraBold, fontSize = 11.sp, letterSpacing = 0.8.sp, lineHeight = 14.sp,
        fontFamily = AlegreyaSansFontFamily
    )
)

@Composable
fun TrustStackAcademyTheme(content: @Composable () -> Unit) {
    // Only fontScale is limited; density passes through unchanged, so dp layout is not affected. A
    // system scale of 1.3 becomes 1.05, so a 14.sp body line renders like 14.7dp. A scale of 0.7
    // becomes 0.85.
    val density = LocalDensity.current
    val clampedDensity = Density(density.density, density.fontScale.coerceIn(0.85f, 1.05f))
    // The clamped density must be provided outside MaterialTheme so that every descendant measures
    // sp values against it.
    CompositionLocalProvider(LocalDensity provides clampedDensity) {
        MaterialTheme(colorScheme = TrustStackLightScheme, typography = TrustStackTypography, content = content)
    }
}

@Composable
fun ExecutiveGlassCanvas(modifier: Modifier = Modifier, color: Color = BrandSky, content: @Composable BoxScope.() -> Unit) {
    // Keyed on color, the lambda is rebuilt only when the tint changes. It reads size at draw
    // time, so resizing still redraws correctly without a new key.
    val drawGlow = remember<DrawScope.() -> Unit>(color) {
        {
            // Centers and radii are fractions of the canvas size. On a 400×800 canvas this glow
            // sits at (48, 64) with a radius of 288. The gradient radius matches the circle
            // radius, so the fade reaches transparent exactly at the circle's edge and leaves no
            // hard rim.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(Color(0x3838BDF8), Color.Transparent),
                    center = Offset(size.width * 0.12f, size.height * 0.08f),
                    radius = size.width * 0.72f
                ),
                radius = size.width * 0.72f,
                center = Offset(size.width * 0.12f, size.height * 0.08f)
            )
            // Second fixed-color glow, near the top right, with a radius of 0.70 of the width.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(Color(0x2EA855F7), Color.Transparent),
                    center = Offset(size.width * 0.92f, size.height * 0.16f),
                    radius = size.width * 0.70f
                ),
                radius = size.width * 0.70f,
                center = Offset(size.width * 0.92f, size.height * 0.16f)
            )
            // This is the only glow that depends on the color parameter, drawn at 15% alpha near
            // the bottom right. It is why the remembered lambda is keyed on color.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(color.copy(alpha = 0.15f), Color.Transparent),
                    center = Offset(size.width * 0.82f, size.height * 0.86f),
                    radius = size.width * 0.68f
                ),
                radius = size.width * 0.68f,
                center = Offset(size.width * 0.82f, size.height * 0.86f)
            )
        }
    }

    // fillMaxSize is chained after the caller's modifier. The linear gradient's default endpoints
    // run from the top-left to the bottom-right of the box.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Brush.linearGradient(colors = listOf(CanvasSky, CanvasViolet, CanvasEmerald)))
    ) {
        // Box stacks its children in order, so the glows are drawn above the gradient and below
        // the content.
        Canvas(modifier = Modifier.fillMaxSize(), onDraw = drawGlow)
        content()
    }
}

@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 20.dp,
    borderColor: Color = GlassBorder,
    containerColor: Color = GlassSurfaceSolid,
    contentPadding: PaddingValues = PaddingValues(16.dp),
    content: @Composable ColumnScope.() -> Unit
) {
    // The rounded shape is used for the background, the 1dp border and the 2dp shadow.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(cornerRadius),
        color = containerColor,
        border = BorderStroke(1.dp, borderColor),
        shadowElevation = 2.dp
    ) {
        // Padding is applied inside the Surface, so the background and border reach the card's
        // edges while the children are inset. Children stack from the top-left.
        Column(modifier = Modifier.padding(contentPadding), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content = content)
    }
}
