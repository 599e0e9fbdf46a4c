/*
 * Describes one numbered lab step; stepNumber defaults to 1 and the text fields to empty.
 */
package academy.truststack.app.data.model

data class LabStep(
    val stepNumber: Int = 1,
    val title: String = "",
    val command: String = "",
    val explanation: String = "",
    val expectedResult: String = ""
)
