/*
 * Names the app's fixed colours as Compose Color values, grouped by use. parseCourseColor turns a
 * course's colour text into a Color and falls back to BrandSky whenever Android's parser throws,
 * so colour text the parser rejects never breaks a screen.
 */
package academy.truststack.app.ui.theme

import androidx.compose.ui.graphics.Color

// Brand and canvas
val BrandSky = Color(0xFF0284C7)
val BrandSkyDark = Color(0xFF075985)
val BrandViolet = Color(0xFF7C3AED)
val BrainboxIndigo = Color(0xFF4F46E5)
/**
 * Colours the headline of a valid certificate on the verify screen.
 */
val AccentGreen = Color(0xFF059669)
val ElectricTeal = Color(0xFF0D9488)
/**
 * Accent for selected radio buttons and for dashboard shortcut titles.
 */
val TrustCyan = Color(0xFF0891B2)
val TrustNavyDark = Color(0xFF0B1B33)
val CanvasBase = Color(0xFFF8FAFC)
val CanvasSky = Color(0xFFE0F2FE)
val CanvasViolet = Color(0xFFEDE9FE)
val CanvasEmerald = Color(0xFFD1FAE5)

// Ink (text)
val InkDeepNavy = Color(0xFF0B1F3A)
val InkPrimary = Color(0xFF0F172A)
val InkSecondary = Color(0xFF475569)
val InkMuted = Color(0xFF64748B)

// Glass surfaces
val GlassSurface = Color(0xE6FFFFFF)
val GlassSurfaceSolid = Color(0xFFFFFFFF)
val GlassSubtle = Color(0xFFF1F5F9)
val GlassBorder = Color(0xFFCBD5E1)
val GlassText = Color(0xFF1E293B)

// Status
val StatusSuccess = Color(0xFF047857)
val StatusSuccessBg = Color(0xFFD1FAE5)
/**
 * The verify screen uses this for its error line and for the headline of an invalid record.
 */
val StatusError = Color(0xFFB91C1C)
val StatusErrorBg = Color(0xFFFEE2E2)
val StatusWarning = Color(0xFFB45309)
val StatusWarningBg = Color(0xFFFEF3C7)

/** A course's accent colour from its "#RRGGBB" text; BrandSky when the text is not a colour. */
fun parseCourseColor(hex: String): Color =
    runCatching { Color(android.graphics.Color.parseColor(hex)) }.getOrDefault(BrandSky)
