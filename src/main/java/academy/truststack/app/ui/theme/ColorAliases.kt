package academy.truststack.app.ui.theme

// The screens also read these under lower-case names: the same values
// (a file of their own: their JVM getters would clash with the capitalised ones).
val brandSky = BrandSky
val brandSkyDark = BrandSkyDark
val brainboxIndigo = BrainboxIndigo
val canvasSky = CanvasSky
val inkPrimary = InkPrimary
val inkSecondary = InkSecondary
val inkMuted = InkMuted
val glassSurface = GlassSurface
val glassSurfaceSolid = GlassSurfaceSolid
val glassBorder = GlassBorder
val statusSuccess = StatusSuccess
val statusSuccessBg = StatusSuccessBg
val statusError = StatusError
val statusErrorBg = StatusErrorBg
val statusWarning = StatusWarning
val statusWarningBg = StatusWarningBg
