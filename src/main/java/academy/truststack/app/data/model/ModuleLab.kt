/*
 * Describes a lab with an ordered list of LabStep entries, empty by default.
 */
package academy.truststack.app.data.model

data class ModuleLab(
    val title: String = "",
    val environment: String = "",
    val estimatedTime: String = "",
    val objective: String = "",
    val steps: List<LabStep> = emptyList()
)
