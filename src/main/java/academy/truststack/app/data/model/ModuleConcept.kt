/*
 * Pairs a term with its definition, both empty by default.
 */
package academy.truststack.app.data.model

data class ModuleConcept(
    val term: String = "",
    val definition: String = ""
)
