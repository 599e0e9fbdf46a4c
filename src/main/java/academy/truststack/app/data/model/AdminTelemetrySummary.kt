/*
 * Aggregated visit statistics whose defaults describe an unconfigured source with zero counts;
 * each top list pairs a label with its count.
 */
package academy.truststack.app.data.model

data class AdminTelemetrySummary(
    val configured: Boolean = false,
    val totalVisits: Int = 0,
    val activeSessions: Int = 0,
    val countriesCount: Int = 0,
    val topRoutes: List<Pair<String, Int>> = emptyList(),
    val topCountries: List<Pair<String, Int>> = emptyList()
)
