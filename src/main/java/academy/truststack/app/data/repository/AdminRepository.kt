/*
 * Wraps the admin HTTP API in suspend functions that run on the IO dispatcher and return Result
 * values instead of throwing. The login session lives in cookies, which are copied both ways
 * between the network client in TrustStackNetwork and the Android WebView CookieManager, so a
 * login in either one is visible to the other. Each fetch maps HTTP 401 to
 * SecurityException("401") so callers can spot an expired session. It then reads the JSON loosely:
 * several alternative keys per field, defaults for missing values, and entries that are not
 * objects skipped.
 */
package academy.truststack.app.data.repository

import academy.truststack.app.data.model.AdminAlertRecord
import academy.truststack.app.data.model.AdminNewsletterRecord
import academy.truststack.app.data.model.AdminScholarshipRecord
import academy.truststack.app.data.model.AdminStaffRecord
import academy.truststack.app.data.model.AdminStudentRecord
import academy.truststack.app.data.model.AdminTelemetrySummary
import academy.truststack.app.data.model.AdminTransactionRecord
import academy.truststack.app.data.remote.TrustStackNetwork
import android.webkit.CookieManager
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import okhttp3.HttpUrl.Companion.toHttpUrl
import kotlinx.coroutines.withContext

/**
 * AdminRepository: Interacts with the Global Admin routes.
 * Supports: Student Access Control, Finance, Scholarships, Staff, LMS Alerts, Newsletter and Telemetry.
 */
class AdminRepository {
    /**
     * The shared client from TrustStackNetwork, whose cookie store is the one the sync methods
     * read and write.
     */
    private val api = TrustStackNetwork.api

    /** The web site shares its session cookies with the API, so its host is the base URL's host. */
    private val siteHost = TrustStackNetwork.baseUrl.toHttpUrl().host

    // --- AUTHENTICATION & SESSION ---

    suspend fun loginAdmin(email: String, password: String): Result<Unit> = withContext(Dispatchers.IO) {
        // The email is trimmed but the password is sent as entered, so leading or trailing spaces
        // in the password still count.
        try {
            val response = api.adminLogin(mapOf(
                "email" to email.trim(),
                "password" to password
            ))
            // Both an HTTP success code and a body with success set to true are required, so a 200
            // whose success flag is false or missing is still a failure. Retrofit gives a null
            // body for non-2xx responses, so those fall back to the default message.
            if (!response.isSuccessful || response.body()?.get("success")?.asBoolean != true) {
                val errorMsg = response.body()?.get("error")?.asString ?: "Invalid Global Admin credentials."
                Result.failure(Exception(errorMsg))
            } else {
                // Share the session cookies with the WebView.
                syncNetworkCookiesToWebView()
                Result.success(Unit)
            }
        } catch (e: Exception) {
            // Any exception ends here with the original message appended, including one thrown
            // while reading the body, such as asBoolean on a non-primitive value.
            Result.failure(Exception("Unable to reach Global Admin authentication: ${e.message}"))
        }
    }

    /**
     * Cookies are imported from the WebView first, so a login made in the web page is sent with
     * the check. The result is true when either isAdmin or success is true. A non-2xx code and any
     * Throwable both give false, so a network error looks the same as being logged out.
     */
    suspend fun checkSession(): Boolean = withContext(Dispatchers.IO) {
        syncWebViewCookiesToNetwork() // Ensure any login done on website is loaded in network clients
        try {
            val response = api.adminSessionCheck()
            if (response.isSuccessful) {
                response.body()?.get("isAdmin")?.asBoolean == true || response.body()?.get("success")?.asBoolean == true
            } else false
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * The order matters: the server logout runs first while the session cookies are still
     * attached, and only then are the network client and WebView cookies cleared.
     */
    suspend fun logoutAdmin(): Result<Unit> = withContext(Dispatchers.IO) {
        // A failed server logout still clears the local session.
        try {
            // A failure of the server call is ignored on purpose, so local cleanup always runs.
            api.adminLogout()
        } catch (e: Throwable) {}
        
        // Clear cookies internally
        TrustStackNetwork.clearAuth()
        try {
            // removeAllCookies(null) clears every WebView cookie, not only those for this site.
            // The result is a failure only if CookieManager throws.
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookies(null)
            cookieManager.flush()
            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * Copies WebView cookies into the network client. Both the bare and the www host are read, and
     * all of them are imported under the bare domain. Null or blank cookie strings are skipped,
     * and any error is silently ignored.
     */
    fun syncWebViewCookiesToNetwork() {
        try {
            val cookieManager = CookieManager.getInstance()
            // Flushing first makes cookie changes still held in memory visible before they are
            // read.
            cookieManager.flush()
            for (url in listOf(
                "https://$siteHost",
                "https://www.$siteHost"
            )) {
                val cookies = cookieManager.getCookie(url)
                if (!cookies.isNullOrBlank()) {
                    TrustStackNetwork.importCookieHeader(cookies, siteHost)
                }
            }
        } catch (e: Throwable) {}
    }

    /**
     * Copies the network client's cookies for the site into the WebView. Any error is ignored
     * silently, so a failed sync leaves the WebView without the session.
     */
    fun syncNetworkCookiesToWebView() {
        try {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            // Each cookie is rewritten as only name, value, Path=/ and Secure on the bare host
            // URL, so other attributes of the network cookie are not carried over.
            TrustStackNetwork.getCookiesForHost(siteHost).forEach { cookie ->
                cookieManager.setCookie("https://$siteHost", "${cookie.name}=${cookie.value}; Path=/; Secure")
            }
            cookieManager.flush()
        } catch (e: Throwable) {}
    }

    // --- STUDENTS ROSTER & ACCESS CONTROL ---

    suspend fun fetchStudents(): Result<List<AdminStudentRecord>> = withContext(Dispatchers.IO) {
        try {
            val response = api.getAdminStudents()
            // Only 401 is singled out. Other error codes fall through with a null body and produce
            // an empty list rather than a failure.
            if (response.code() == 401) {
                return@withContext Result.failure(SecurityException("401"))
            }
            val body = response.body()
            // A missing learners array is treated as an empty roster, not an error.
            val learners = body?.getAsJsonArray("learners") ?: return@withContext Result.success(emptyList())
            val list = ArrayList<AdminStudentRecord>()
            for (element in learners) {
                // Array entries that are not objects are skipped, so one bad entry does not fail
                // the whole list.
                val obj = element.asJsonObjectOrNull() ?: continue
                // The nested str calls act as a fallback chain. For example, a learner with no
                // name but displayName set shows the displayName, and one with neither shows
                // Learner.
                list.add(
                    AdminStudentRecord(
                        id = obj.str("id"),
                        name = obj.str("name", obj.str("displayName", "Learner")),
                        email = obj.str("email"),
                        track = obj.str("track", "General"),
                        status = obj.str("status", "Active")
                    )
                )
            }
            Result.success(list)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateStudentStatus(id: String, status: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = api.patchAdminStudent(mapOf("id" to id, "status" to status))
            // There is no 401 case here, and the error text is read from message rather than the
            // error key used elsewhere.
            if (response.isSuccessful) Result.success(Unit) else Result.failure(Exception(response.body()?.get("message")?.asString ?: "Update failed"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- FINANCE & PAYMENT AUDITS ---

    suspend fun fetchFinance(): Result<Pair<String, List<AdminTransactionRecord>>> = withContext(Dispatchers.IO) {
        try {
            val response = api.getAdminFinance()
            if (response.code() == 401) {
                return@withContext Result.failure(SecurityException("401"))
            }
            // A null body yields a zero total and no transactions.
            val rootBody = response.body() ?: return@withContext Result.success(Pair("₦0", emptyList()))
            // Support json wrapper path under "report" or the root object
            val body = rootBody.getAsJsonObject("report") ?: rootBody
            
            val summary = body.getAsJsonObject("summary")
            // A preformatted total is preferred. Otherwise totalNaira is formatted with grouping
            // and no decimals, so 1234567.8 becomes ₦1,234,568. String.format uses the default
            // locale, so the separators depend on the device.
            val totalRevenue = summary?.str("totalFormatted", "")?.takeIf { it.isNotBlank() } ?: "₦${String.format("%,.0f", summary?.get("totalNaira")?.asDouble ?: 0.0)}"
            
            // The list is read from transactions if present, else from rows. If neither exists,
            // the list stays empty while the total is still returned.
            val txArray = body.getAsJsonArray("transactions") ?: body.getAsJsonArray("rows")
            val list = ArrayList<AdminTransactionRecord>()
            if (txArray != null) {
                for (element in txArray) {
                    val obj = element.asJsonObjectOrNull() ?: continue
                    // The amount prefers the preformatted string. The date is cut to 16
                    // characters, which for an ISO timestamp keeps the date plus hours and
                    // minutes.
                    list.add(
                        AdminTransactionRecord(
                            ref = obj.str("reference", obj.str("id", "TX")),
                            payer = obj.str("email", obj.str("payer", "Unknown")),
                            type = obj.str("purpose", obj.str("sourceLabel", "Programme Access")),
                            amount = obj.str("amountFormatted", obj.str("amount", "₦0")),
                            status = obj.str("status", "verified"),
                            date = obj.str("date", obj.str("createdAt", "")).take(16)
                        )
                    )
                }
            }
            Result.success(Pair(totalRevenue, list))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- SCHOLARSHIP APPLICATIONS ---

    suspend fun fetchScholarships(): Result<List<AdminScholarshipRecord>> = withContext(Dispatchers.IO) {
        try {
            val response = api.getCfScholarships()
            if (response.code() == 401) {
                return@withContext Result.failure(SecurityException("401"))
            }
            val body = response.body() ?: return@withContext Result.success(emptyList())
            // applicants is tried before applications. If neither exists, the result is an empty
            // list.
            val array = body.getAsJsonArray("applicants") ?: body.getAsJsonArray("applications") ?: return@withContext Result.success(emptyList())
            val list = ArrayList<AdminScholarshipRecord>()
            for (element in array) {
                val obj = element.asJsonObjectOrNull() ?: continue
                // The id falls back to passcode. The date is cut to 10 characters, which for an
                // ISO timestamp is just the date part.
                list.add(
                    AdminScholarshipRecord(
                        id = obj.str("id", obj.str("passcode", "APP")),
                        name = obj.str("full_name", obj.str("name", "Applicant")),
                        email = obj.str("email"),
                        status = obj.str("status", "Registered"),
                        date = obj.str("created_at", obj.str("createdAt", "")).take(10)
                    )
                )
            }
            Result.success(list)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- ELEVATED STAFF SCOPES ---

    suspend fun fetchStaff(): Result<List<AdminStaffRecord>> = withContext(Dispatchers.IO) {
        try {
            val response = api.getStaffAccess()
            if (response.code() == 401) {
                return@withContext Result.failure(SecurityException("401"))
            }
            val body = response.body()
            // The staff array is tried first, then members.
            val array = body?.getAsJsonArray("staff") ?: body?.getAsJsonArray("members") ?: return@withContext Result.success(emptyList())
            val list = ArrayList<AdminStaffRecord>()
            for (element in array) {
                val obj = element.asJsonObjectOrNull() ?: continue
                // The scopes field is filled from scopes, else from courses, else a placeholder
                // label.
                list.add(
                    AdminStaffRecord(
                        email = obj.str("email"),
                        role = obj.str("role", "Faculty"),
                        scopes = obj.str("scopes", obj.str("courses", "Scoped Access")),
                        status = obj.str("status", "Active")
                    )
                )
            }
            Result.success(list)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- LMS ALERTS ---

    suspend fun fetchAlerts(): Result<List<AdminAlertRecord>> = withContext(Dispatchers.IO) {
        try {
            val response = api.getLmsAlerts()
            if (response.code() == 401) {
                return@withContext Result.failure(SecurityException("401"))
            }
            val body = response.body()
            val array = body?.getAsJsonArray("announcements") ?: return@withContext Result.success(emptyList())
            val list = ArrayList<AdminAlertRecord>()
            for (element in array) {
                val obj = element.asJsonObjectOrNull() ?: continue
                // The revision defaults to 1 and the acknowledgement count to 0 when missing. A
                // value that is present but not numeric makes asInt throw, which fails the whole
                // fetch.
                list.add(
                    AdminAlertRecord(
                        id = obj.str("id"),
                        title = obj.str("title"),
                        body = obj.str("body"),
                        audienceType = obj.str("audience_type", "all"),
                        audienceValue = obj.str("audience_value", ""),
                        status = obj.str("status", "draft"),
                        revision = obj.get("revision")?.asInt ?: 1,
                        ackCount = obj.get("acknowledgement_count")?.asInt ?: 0
                    )
                )
            }
            Result.success(list)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The text fields are trimmed before sending, but audienceType is passed through unchanged.
     */
    suspend fun createAlert(title: String, bodyText: String, audienceType: String, audienceValue: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = api.createLmsAlert(mapOf(
                "title" to title.trim(),
                "body" to bodyText.trim(),
                "audience_type" to audienceType,
                "audience_value" to audienceValue.trim()
            ))
            if (response.isSuccessful) Result.success(Unit) else Result.failure(Exception(response.body()?.get("error")?.asString ?: "Could not create alert"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The whole alert is sent back with only the status replaced. The revision is the one held
     * from the last fetch, so a stale record sends an old revision. The map mixes String and Int
     * values.
     */
    suspend fun setAlertStatus(alert: AdminAlertRecord, newStatus: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = api.updateLmsAlert(mapOf(
                "id" to alert.id,
                "title" to alert.title,
                "body" to alert.body,
                "audience_type" to alert.audienceType,
                "audience_value" to alert.audienceValue,
                "revision" to alert.revision,
                "status" to newStatus
            ))
            if (response.isSuccessful) Result.success(Unit) else Result.failure(Exception(response.body()?.get("error")?.asString ?: "Could not update alert"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- NEWSLETTER SUBSCRIBERS ---

    suspend fun fetchNewsletter(): Result<List<AdminNewsletterRecord>> = withContext(Dispatchers.IO) {
        try {
            val response = api.getNewsletterSubscribers()
            if (response.code() == 401) {
                return@withContext Result.failure(SecurityException("401"))
            }
            val body = response.body()
            // A missing subscribers array yields an empty list.
            val array = body?.getAsJsonArray("subscribers") ?: return@withContext Result.success(emptyList())
            val list = ArrayList<AdminNewsletterRecord>()
            for (element in array) {
                val obj = element.asJsonObjectOrNull() ?: continue
                // The date comes from created_at, else subscribedAt, and is cut to its first 10
                // characters.
                list.add(
                    AdminNewsletterRecord(
                        email = obj.str("email"),
                        source = obj.str("source", "Website"),
                        date = obj.str("created_at", obj.str("subscribedAt", "")).take(10)
                    )
                )
            }
            Result.success(list)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- TELEMETRY / ANALYTICS ---

    suspend fun fetchTelemetry(): Result<AdminTelemetrySummary> = withContext(Dispatchers.IO) {
        try {
            val response = api.getAuditLogs()
            if (response.code() == 401) {
                return@withContext Result.failure(SecurityException("401"))
            }
            // A null body yields a summary built from the constructor defaults.
            val body = response.body() ?: return@withContext Result.success(AdminTelemetrySummary())
            
            // The configured flag comes from the telemetry object, while the counts and top lists
            // come from stats. Either object may be missing, and then its values default.
            val telemetry = body.getAsJsonObject("telemetry")
            val stats = body.getAsJsonObject("stats")
            
            // Map listings of top pages and country activity
            val routes = ArrayList<Pair<String, Int>>()
            // Each page entry uses path, else page, as its label, and visits, else count, else 0
            // as its number.
            stats?.getAsJsonArray("topPages")?.forEach { element ->
                element.asJsonObjectOrNull()?.let { obj ->
                    routes.add(Pair(obj.str("path", obj.str("page")), obj.get("visits")?.asInt ?: obj.get("count")?.asInt ?: 0))
                }
            }
            
            val countries = ArrayList<Pair<String, Int>>()
            stats?.getAsJsonArray("topCountries")?.forEach { element ->
                element.asJsonObjectOrNull()?.let { obj ->
                    countries.add(Pair(obj.str("country"), obj.get("visits")?.asInt ?: obj.get("count")?.asInt ?: 0))
                }
            }
            
            // activeSessions is filled from uniqueVisitorsCount, and configured defaults to false
            // when the telemetry object is absent.
            Result.success(AdminTelemetrySummary(
                configured = telemetry?.get("configured")?.asBoolean ?: false,
                totalVisits = stats?.get("totalVisits")?.asInt ?: 0,
                activeSessions = stats?.get("uniqueVisitorsCount")?.asInt ?: 0,
                countriesCount = stats?.get("countriesCount")?.asInt ?: 0,
                topRoutes = routes,
                topCountries = countries
            ))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

/** The element as an object, or null when it is not one. */
private fun JsonElement.asJsonObjectOrNull(): JsonObject? = if (isJsonObject) asJsonObject else null

/** The value under [key] as text; [fallback] when it is missing, null or not a plain value. */
private fun JsonObject.str(key: String, fallback: String = ""): String {
    val value = get(key)
    return if (value != null && value.isJsonPrimitive) value.asString else fallback
}
