/*
 * Immutable value for one transaction, keeping amount and date as strings rather than numeric or
 * date types.
 */
package academy.truststack.app.data.model

data class AdminTransactionRecord(
    val ref: String,
    val payer: String,
    val type: String,
    val amount: String,
    val status: String,
    val date: String
)
