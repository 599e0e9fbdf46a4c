/*
 * Turns a markdown-like string into a flat list of MarkdownBlock values and draws them as a
 * Compose column. parseMarkdownBlocks reads the text one line at a time. It buffers paragraph
 * lines and table rows and flushes them when a line of another kind, a blank line or a fence
 * appears, so blocks stay in source order. FormattedMarkdownContent caches the parsed list for
 * each markdown string and gives each block type its own layout. Paragraphs, list items, quotes
 * and table body cells go through formatInlineMarkdown for bold, italic and code spans. Headings
 * and table header cells use stripMarkdownMarkers and show plain text.
 */
package academy.truststack.app.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One to six '#' characters, then whitespace, then text; group 1's length becomes the heading
 * level. "#######" or "#Title" (no space) do not match and end up as paragraph text.
 */
private val HeadingRegex = Regex("^(#{1,6})\\s+(.+)$")
/**
 * A dash, star or bullet glyph must be followed by whitespace, so "**bold** text" and "***" are
 * not bullets.
 */
private val BulletRegex = Regex("^[-*•]\\s+(.+)$")
/**
 * The number is captured as written, so "01. item" keeps "01" rather than a parsed integer.
 */
private val NumberedRegex = Regex("^(\\d+)\\.\\s+(.+)$")
/**
 * Needs at least two dash cells of two or more dashes each, with optional alignment colons:
 * "|---|:--:|" matches, but a one-column "|---|" does not and is kept as an ordinary row.
 */
private val TableSeparatorRegex = Regex("^\\|?\\s*:?-{2,}:?\\s*(\\|\\s*:?-{2,}:?\\s*)+\\|?$")
/**
 * Alternatives are tried left to right at each position, so "**a**" is taken as bold before the
 * single-star italic branch can claim it. Italic text must start with a character that is neither
 * a star nor whitespace, so "a * b * c" stays plain.
 */
private val InlineTokenRegex = Regex("(\\*\\*(.+?)\\*\\*|\\*([^*\\s][^*]*?)\\*|`([^`]+)`)")

/**
 * Drops all "**" and "__" pairs, then single-star emphasis, then every backtick, and trims:
 * "**Key** `x`" becomes "Key x". Single underscores are left alone.
 */
fun stripMarkdownMarkers(text: String): String {
    var s = text.replace("**", "").replace("__", "")
    // The lookarounds only strip star pairs not touching word characters, so "a*b*c" is kept as is
    // while "*b*" becomes "b".
    s = Regex("(?<!\\w)\\*([^*]+)\\*(?!\\w)").replace(s, "$1")
    return s.replace("`", "").trim()
}

fun formatInlineMarkdown(
    raw: String,
    strongColor: Color = InkPrimary,
    codeBg: Color = Color(0xFFEFF4F9),
    codeColor: Color = InkPrimary
): AnnotatedString {
    // Match ranges index into this trimmed copy, so all substring calls below must use `source`,
    // not `raw`.
    val source = raw.trim()

    val builder = AnnotatedString.Builder()
    var cursor = 0

    // `cursor` marks the first character not yet emitted. Text between tokens is appended
    // unstyled, and each token is appended once in its style.
    InlineTokenRegex.findAll(source).forEach { match ->
        if (match.range.first > cursor) {
            // Stray "**" in plain gaps (e.g. an unclosed "**open") are dropped, but single stars
            // are kept.
            builder.append(source.substring(cursor, match.range.first).replace("**", ""))
        }
        // Group 2: bold, group 3: italic, group 4: inline code
        val boldText = match.groups[2]?.value
        val italicText = match.groups[3]?.value
        val codeText = match.groups[4]?.value
        when {
            boldText != null -> {
                builder.withStyle(
                    SpanStyle(color = strongColor, fontWeight = FontWeight.Bold)
                ) {
                    // The lazy bold group stops at the first closing "**", so "**a *b* c**" yields
                    // "a *b* c", and removing stars here renders it as plain bold "a b c".
                    append(boldText.replace("*", ""))
                }
            }
            italicText != null -> builder.withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append(italicText) }
            codeText != null -> builder.withStyle(
                SpanStyle(
                    color = codeColor,
                    fontFamily = FontFamily.Monospace,
                    background = codeBg
                )
            ) {
                // The extra spaces sit inside the styled span, so the code background extends one
                // character beyond each side: `x` shows as " x ".
                append(" $codeText ")
            }
        }
        // `range.last` is inclusive, hence +1 to move past the token.
        cursor = match.range.last + 1
    }

    // Emits any text after the last token, with the same "**" clean-up as the gaps.
    if (cursor < source.length) {
        builder.append(source.substring(cursor).replace("**", ""))
    }
    return builder.toAnnotatedString()
}

/**
 * Each trimmed line is tested in a fixed order: fence, inside fence, blank, table row, divider,
 * heading, bullet, numbered item, quote, and finally paragraph text. Any block-producing branch
 * flushes the paragraph buffer first, so earlier text is emitted before the new block.
 */
fun parseMarkdownBlocks(markdown: String): List<MarkdownBlock> {
    // Code lines keep their raw text, so without this each code line from CRLF input would keep a
    // trailing '\r'.
    val lines = markdown.replace("\r\n", "\n").split("\n")
    val blocks = mutableListOf<MarkdownBlock>()
    val paragraphBuffer = mutableListOf<String>()
    val tableRows = mutableListOf<List<String>>()
    var inCodeFence = false
    val codeLines = mutableListOf<String>()

    // Consecutive text lines merge into one paragraph joined by single spaces: "a" and "b" become
    // "a b".
    fun flushParagraph() {
        if (paragraphBuffer.isNotEmpty()) {
            blocks += MarkdownBlock.Paragraph(paragraphBuffer.joinToString(" ").trim())
            paragraphBuffer.clear()
        }
    }

    // `toList()` copies the rows because `tableRows` is cleared right after and reused for the
    // next table.
    fun flushTable() {
        if (tableRows.isNotEmpty()) {
            blocks += MarkdownBlock.TableBlock(tableRows.toList())
            tableRows.clear()
        }
    }

    for (raw in lines) {
        val line = raw.trim()

        // Only the prefix is checked, so any text after the backticks (such as a language name) is
        // ignored. A fence line both opens and closes, toggling `inCodeFence`.
        if (line.startsWith("```")) {
            flushParagraph()
            flushTable()
            if (inCodeFence) {
                // An empty fence pair produces no block at all.
                if (codeLines.isNotEmpty()) {
                    blocks += MarkdownBlock.CodeBlock(codeLines.joinToString("\n").trimEnd())
                    codeLines.clear()
                }
                inCodeFence = false
            } else {
                inCodeFence = true
            }
            continue
        }

        if (inCodeFence) {
            // The untrimmed line is stored so code indentation survives. Fence content never
            // reaches the markdown checks below.
            codeLines += raw
            continue
        }

        // A blank line ends both an open paragraph and an open table.
        if (line.isEmpty()) {
            flushParagraph()
            flushTable()
            continue
        }

        // A row must start and end with '|' and be longer than two characters, so "||" falls
        // through to paragraph text. Only the paragraph is flushed here, so consecutive row lines
        // collect into one table.
        if (line.startsWith("|") && line.endsWith("|") && line.length > 2) {
            flushParagraph()
            // Separator rows are skipped entirely, so header and body rows carry no alignment
            // information.
            if (TableSeparatorRegex.matches(line)) {
                continue
            }
            // Empty cells are kept: "| a || b |" gives ["a", "", "b"]. Rows can have different
            // cell counts.
            val cells = line.removePrefix("|").removeSuffix("|").split("|").map { it.trim() }
            if (cells.isNotEmpty()) tableRows += cells
            continue
        }

        // Any non-blank line that is not a table row closes the current table.
        flushTable()

        // Only an unbroken run of three or more dashes or stars counts; "- - -" does not match
        // here and is then parsed by BulletRegex as a bullet reading "- -".
        if (Regex("^-{3,}$").matches(line) || Regex("^\\*{3,}$").matches(line)) {
            flushParagraph()
            blocks += MarkdownBlock.Divider
            continue
        }

        val headingMatch = HeadingRegex.matchEntire(line)
        if (headingMatch != null) {
            flushParagraph()
            // Level is the number of '#' characters, 1 to 6.
            val level = headingMatch.groupValues[1].length
            val text = headingMatch.groupValues[2].trim()
            blocks += MarkdownBlock.Heading(level, text)
            continue
        }

        val bulletMatch = BulletRegex.matchEntire(line)
        if (bulletMatch != null) {
            flushParagraph()
            // Lines are trimmed before matching, so indentation is lost and nested bullets become
            // flat items.
            blocks += MarkdownBlock.BulletItem(bulletMatch.groupValues[1].trim())
            continue
        }

        val numberedMatch = NumberedRegex.matchEntire(line)
        if (numberedMatch != null) {
            flushParagraph()
            // Items are not renumbered: a list written "1.", "1.", "1." displays three "1."
            // markers.
            blocks += MarkdownBlock.NumberedItem(numberedMatch.groupValues[1], numberedMatch.groupValues[2].trim())
            continue
        }

        // Only one '>' is removed, so ">> x" yields a quote reading "> x". Each quoted line
        // becomes its own block.
        if (line.startsWith(">")) {
            flushParagraph()
            blocks += MarkdownBlock.Quote(line.removePrefix(">").trim())
            continue
        }

        // Any line no rule above claimed joins the pending paragraph.
        paragraphBuffer += line
    }

    // A fence left open at the end still emits its collected lines. The paragraph buffer was
    // flushed when the fence opened, so order is preserved.
    if (inCodeFence && codeLines.isNotEmpty()) {
        blocks += MarkdownBlock.CodeBlock(codeLines.joinToString("\n").trimEnd())
    }

    // Flushes whatever paragraph or table was still open when the input ended.
    flushParagraph()
    flushTable()
    return blocks
}

/**
 * Renders the blocks top to bottom in one Column. `compact` only changes the gap between blocks, 6
 * dp instead of 8 dp, and all font sizes derive from `bodyFontSize` and `bodyLineHeight`.
 */
@Composable
fun FormattedMarkdownContent(
    markdown: String,
    accent: Color,
    modifier: Modifier = Modifier,
    bodyFontSize: TextUnit = 14.sp,
    bodyLineHeight: TextUnit = 21.5.sp,
    bodyColor: Color = InkSecondary,
    strongColor: Color = InkPrimary,
    compact: Boolean = false
) {
    // Parsing reruns only when the markdown string changes, not on every recomposition.
    val blocks = remember(markdown) { parseMarkdownBlocks(markdown) }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(if (compact) 6.dp else 8.dp)
    ) {
        blocks.forEachIndexed { index, block ->
            when (block) {
                is MarkdownBlock.Heading -> {
                    // The extra top space is skipped for a heading that is the first block. Levels
                    // 1–3 get 6 dp and levels 4–6 get 3 dp, on top of the column spacing.
                    if (index > 0) Spacer(Modifier.height(if (block.level <= 3) 6.dp else 3.dp))
                    // Levels 1–3 use body size + 2 in `strongColor` (14 sp body gives 16 sp on a
                    // 22.5 sp line). Levels 4–6 use body size + 0.5 in `accent`.
                    if (block.level <= 3) {
                        Text(
                            text = stripMarkdownMarkers(block.text),
                            style = MaterialTheme.typography.titleMedium.copy(
                                fontWeight = FontWeight.ExtraBold,
                                fontSize = (bodyFontSize.value + 2).sp,
                                lineHeight = (bodyLineHeight.value + 1).sp
                            ),
                            color = strongColor
                        )
                    } else {
                        Text(
                            text = stripMarkdownMarkers(block.text),
                            style = MaterialTheme.typography.titleMedium.copy(
                                fontWeight = FontWeight.Bold,
                                fontSize = (bodyFontSize.value + 0.5f).sp,
                                lineHeight = bodyLineHeight
                            ),
                            color = accent
                        )
                    }
                }
                is MarkdownBlock.Paragraph -> {
                    // Paragraph text gets inline bold, italic and code styling, with `bodyColor`
                    // for unstyled runs.
                    Text(
                        text = formatInlineMarkdown(block.text, strongColor),
                        style = MaterialTheme.typography.bodyLarge.copy(
                            fontWeight = FontWeight.Normal,
                            fontSize = bodyFontSize,
                            lineHeight = bodyLineHeight
                        ),
                        color = bodyColor
                    )
                }
                is MarkdownBlock.BulletItem -> {
                    // The bullet glyph is a separate Text, and the item text takes the remaining
                    // width via weight, so wrapped lines stay aligned with the text column instead
                    // of running under the glyph.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(start = 4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            "•",
                            modifier = Modifier.padding(end = 8.dp),
                            color = accent,
                            style = MaterialTheme.typography.bodyLarge.copy(
                                fontWeight = FontWeight.Bold,
                                fontSize = bodyFontSize,
                                lineHeight = bodyLineHeight
                            )
                        )
                        Text(
                            text = formatInlineMarkdown(block.text, strongColor),
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyLarge.copy(
                                fontWeight = FontWeight.Normal,
                                fontSize = bodyFontSize,
                                lineHeight = bodyLineHeight
                            ),
                            color = bodyColor
                        )
                    }
                }
                is MarkdownBlock.NumberedItem -> {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(start = 2.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The minimum width keeps one- and two-digit numbers ending at the same
                        // position so item texts line up.
                        Text(
                            text = "${block.number}.",
                            modifier = Modifier.widthIn(min = 24.dp).padding(end = 6.dp),
                            color = accent,
                            style = MaterialTheme.typography.bodyLarge.copy(
                                fontWeight = FontWeight.Bold,
                                fontSize = bodyFontSize,
                                lineHeight = bodyLineHeight
                            )
                        )
                        Text(
                            text = formatInlineMarkdown(block.text, strongColor),
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyLarge.copy(
                                fontWeight = FontWeight.Normal,
                                fontSize = bodyFontSize,
                                lineHeight = bodyLineHeight
                            ),
                            color = bodyColor
                        )
                    }
                }
                is MarkdownBlock.Quote -> {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(10.dp),
                        color = accent.copy(alpha = 0.06f),
                        border = BorderStroke(1.dp, accent.copy(alpha = 0.20f))
                    ) {
                        // The row takes the text's intrinsic height, so the accent bar's
                        // fillMaxHeight matches the quote's text height.
                        Row(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
                            Box(
                                modifier = Modifier
                                    .width(3.5.dp)
                                    .fillMaxHeight()
                                    .background(accent)
                            )
                            // Quote text is italic in `strongColor`, with the inline styling from
                            // formatInlineMarkdown on top.
                            Text(
                                text = formatInlineMarkdown(block.text, strongColor),
                                modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                                style = MaterialTheme.typography.bodyLarge.copy(
                                    fontWeight = FontWeight.Normal,
                                    fontStyle = FontStyle.Italic,
                                    fontSize = bodyFontSize,
                                    lineHeight = bodyLineHeight
                                ),
                                color = strongColor
                            )
                        }
                    }
                }
                is MarkdownBlock.CodeBlock -> {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFF0F172A)
                    ) {
                        // Code is shown verbatim with no inline parsing. Sizes are the body values
                        // minus 2 sp and 4 sp with floors: 14/21.5 sp gives 12/17.5 sp, while a 13
                        // sp body is held at 11.5 sp.
                        Text(
                            text = block.code,
                            modifier = Modifier.padding(12.dp),
                            color = Color(0xFF7DD3FC),
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontWeight = FontWeight.Normal,
                                fontFamily = FontFamily.Monospace,
                                fontSize = (bodyFontSize.value - 2f).coerceAtLeast(11.5f).sp,
                                lineHeight = (bodyLineHeight.value - 4f).coerceAtLeast(16.5f).sp
                            )
                        )
                    }
                }
                is MarkdownBlock.TableBlock -> {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = CanvasBase,
                        border = BorderStroke(1.dp, GlassBorder)
                    ) {
                        Column(modifier = Modifier.fillMaxWidth()) {
                            // The first row is treated as the header. It gets a tinted background
                            // and bold, marker-stripped plain text, while later rows get inline
                            // formatting. Dividers go between rows only.
                            block.rows.forEachIndexed { rowIdx, row ->
                                if (rowIdx > 0) HorizontalDivider(thickness = 0.8.dp, color = GlassBorder)
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .background(if (rowIdx == 0) accent.copy(alpha = 0.08f) else Color.Transparent)
                                        .padding(horizontal = 10.dp, vertical = 8.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    // Every cell has equal weight within its own row, so a 2-cell
                                    // row and a 3-cell row divide the width differently and their
                                    // columns do not line up.
                                    row.forEach { cell ->
                                        Text(
                                            text = if (rowIdx == 0) {
                                                AnnotatedString(stripMarkdownMarkers(cell))
                                            } else {
                                                formatInlineMarkdown(cell, strongColor)
                                            },
                                            modifier = Modifier.weight(1f),
                                            color = if (rowIdx == 0) strongColor else bodyColor,
                                            style = MaterialTheme.typography.bodyMedium.copy(
                                                fontWeight = if (rowIdx == 0) FontWeight.Bold else FontWeight.Normal,
                                                fontSize = (bodyFontSize.value - 1.5f).coerceAtLeast(11.5f).sp,
                                                lineHeight = (bodyLineHeight.value - 3.5f).coerceAtLeast(16.5f).sp
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                // Divider is a singleton, so it is matched by value rather than with `is`.
                MarkdownBlock.Divider -> {
                    HorizontalDivider(
                        modifier = Modifier.padding(vertical = 6.dp),
                        thickness = 1.dp,
                        color = GlassBorder
                    )
                }
            }
        }
    }
}
