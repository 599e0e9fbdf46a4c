/*
 * Models parsed markdown as a closed set of block kinds, so a when over MarkdownBlock can cover
 * every case without an else branch.
 */
package academy.truststack.app.ui.theme

/** One block of parsed markdown, as parseMarkdownBlocks produces and FormattedMarkdownContent draws it. */
sealed class MarkdownBlock {
    data class Heading(val level: Int, val text: String) : MarkdownBlock()
    data class Paragraph(val text: String) : MarkdownBlock()
    data class BulletItem(val text: String) : MarkdownBlock()
    data class NumberedItem(val number: String, val text: String) : MarkdownBlock()
    data class Quote(val text: String) : MarkdownBlock()
    data class CodeBlock(val code: String) : MarkdownBlock()
    data class TableBlock(val rows: List<List<String>>) : MarkdownBlock()
    /**
     * Divider carries no data, so a single shared object stands for every divider.
     */
    data object Divider : MarkdownBlock()
}
