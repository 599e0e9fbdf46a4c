/*
 * Lists the workspace tabs, pairing each constant with a string id and a display label.
 */
package academy.truststack.app.data.model

/** Workspace tabs with their ids and display labels. */
enum class WorkspaceFacet(val id: String, val label: String) {
    OVERVIEW("overview", "Overview"),
    VIDEO("video", "Video"),
    VISUAL("visual", "Visual"),
    /**
     * Ids can differ from constant names and labels, as here and for the cards, discussion and
     * progress ids.
     */
    EBOOK("notes", "E-Book"),
    PRACTICE("practice", "Practice"),
    QUIZ("quiz", "Quiz"),
    FLASHCARDS("cards", "Flashcards"),
    ROUNDTABLE("discussion", "Roundtable"),
    RESOURCES("resources", "Resources"),
    CREDENTIAL("progress", "Credential")
}
