/*
 * TrustStackStubServer: a stand-in for the app's web API (the endpoints of TrustStackApiService and
 * those TrustStackRepository calls), for tests and for trying the app without the real server. It
 * runs on the JDK's own HTTP server, binds 127.0.0.1 only and keeps all of its data in memory, so
 * every start begins from the fixtures below; every reply is computed from that data and the request.
 *
 * Start it alone: `TrustStackStubServer.main` serves on 127.0.0.1 at the port given by the system
 * property truststack.stub.port (default 8787). In a test: `TrustStackStubServer.start()` picks a
 * free port; point TrustStackNetwork.baseUrl at `.baseUrl` and call `.stop()` at the end.
 *
 * Fixture accounts:
 *  - Learner ID:  learner@example.test / TSA-2026-000111 (Ada Okafor; iso-27001, soc-analyst)
 *  - CF passcode: cf.learner@example.test / CF-2026-4821 (Chidi Nwosu, Learner ID TSA-2026-000222;
 *                 all 8 modules done, Certificate of Origin not yet uploaded)
 *  - CF passcode: cf.ready@example.test / CF-2026-7310 (Bisi Adeyemi, Learner ID TSA-2026-000444;
 *                 origin approved, so eligible for the final assessment at once)
 *  - Foundation:  foundation@example.test / code FND-2026-0333 (Femi Lawal, Learner ID TSA-2026-000333)
 *  - Admin:       admin@example.test / Admin-Pass-2026
 * Certificate records: TS-20260115-00000111 (valid), TS-20250301-00000999 (revoked),
 * TSA-F-2026-000333 (foundation, valid); passing the final assessment issues a new one.
 * Sessions: login replies set the cookie ts_session (admin: ts_admin) and return sessionToken, which
 * is also accepted as `Authorization: Bearer <token>`. An uploaded Certificate of Origin is "pending"
 * and is approved on the next read. The final assessment has 10 questions; 70% passes. Module quizzes
 * are graded against src/main/assets/truststack_lms_curriculum.json, so start it from the project's folder.
 */
package academy.truststack.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID

class TrustStackStubServer private constructor(private val server: HttpServer) {

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    fun stop() = server.stop(0)

    companion object {
        private const val ISSUER = "TrustStack Academy"
        private const val CF_COURSE = "Computer Fundamentals & Digital Literacy"
        private const val PASS_MARK = 70
        private const val MAX_ATTEMPTS = 3
        private const val DURATION_SECONDS = 1800
        private const val MAX_UPLOAD = 5 * 1024 * 1024

        fun start(port: Int = 0): TrustStackStubServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val stub = TrustStackStubServer(http)
            http.createContext("/") { stub.handle(it) }
            http.start()
            return stub
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val port = System.getProperty("truststack.stub.port")?.toIntOrNull() ?: 8787
            val stub = start(port)
            println("TrustStack stub API on ${stub.baseUrl} (Ctrl+C to stop)")
            Thread.currentThread().join()
        }
    }

    // ── Data ─────────────────────────────────────────────────────────────────

    private class Learner(
        val id: String, val name: String, val email: String, val track: String, val enrolledOn: String,
        val entitlements: List<String>, val passcode: String? = null, val foundationCode: String? = null
    ) {
        var status = "Active"
        val active get() = status.equals("active", ignoreCase = true)
        val lms = linkedMapOf<String, Map<String, Any?>>()
        val cf = linkedMapOf<String, CfModule>()
        var originStatus: String? = null
        var originNote = ""
        var originUploadedAt: String? = null
        val social = linkedSetOf<String>()
        val attempts = mutableListOf<Attempt>()
        var certificateId: String? = null
    }

    private class CfModule(var score: Int? = null, var practiceDone: Boolean = false, var response: String = "") {
        val completed get() = score != null && practiceDone
    }

    private class Attempt(val id: String, val number: Int, val startedAt: Instant) {
        var status = "in_progress"
        val answers = linkedMapOf<String, Int>()
        var score: Int? = null
        var passed: Boolean? = null
    }

    private class Cert(
        val id: String, val holder: String, val course: String, val track: String, val issuedAt: String,
        val version: String, var status: String, val score: Int? = null
    ) { val foundation get() = id.startsWith("TSA-F-") }

    private class Alert(
        val id: String, var title: String, var body: String, var audienceType: String, var audienceValue: String,
        var status: String, var revision: Int, val ackCount: Int, val createdAt: String
    ) { var updatedAt = createdAt }

    private class Question(val id: String, val moduleId: String, val text: String, val options: List<String>, val correct: Int)

    private val cfModules = listOf(
        "1" to "Computer Basics", "2" to "Operating Systems & Files", "3" to "The Internet & the Web",
        "4" to "Passwords & Accounts", "5" to "Staying Safe Online", "6" to "Productivity Tools",
        "7" to "Data & Backups", "8" to "Capstone: The Digital Workplace"
    )

    private val questions = listOf(
        Question("Q1", "1", "Which part of a computer carries out program instructions?", listOf("RAM", "CPU", "SSD", "Monitor"), 1),
        Question("Q2", "1", "Which of these is an input device?", listOf("Printer", "Speaker", "Keyboard", "Projector"), 2),
        Question("Q3", "2", "What does an operating system do?", listOf("Manages the hardware and runs programs", "Only browses websites", "Stores e-mail on a server", "Prints documents"), 0),
        Question("Q4", "2", "Which file extension usually marks a PDF document?", listOf(".docx", ".pdf", ".png", ".exe"), 1),
        Question("Q5", "3", "What does the padlock in a browser's address bar show?", listOf("The site is free", "The connection is encrypted (HTTPS)", "The site has no ads", "The page is cached"), 1),
        Question("Q6", "4", "Which password is strongest?", listOf("password123", "Summer2026", "t7#Qp!9vL2&x", "qwerty"), 2),
        Question("Q7", "5", "What is phishing?", listOf("A backup method", "A fake message that tricks you into giving data", "A file format", "A type of cable"), 1),
        Question("Q8", "6", "In a spreadsheet, what does =SUM(A1:A3) do?", listOf("Counts the cells", "Adds the values in A1 to A3", "Sorts A1 to A3", "Deletes A1 to A3"), 1),
        Question("Q9", "7", "Which is the safest way to keep important files?", listOf("Only on one laptop", "On a USB stick in a drawer", "Regular backups in two separate places", "In the recycle bin"), 2),
        Question("Q10", "8", "What should a professional e-mail include?", listOf("A clear subject line", "No greeting", "Only emojis", "All capital letters"), 0)
    )

    private val learners = linkedMapOf<String, Learner>() // by lower-case email
    private val sessions = hashMapOf<String, String>() // token -> learner email
    private val adminSessions = hashSetOf<String>()
    private val adminEmail = "admin@example.test"
    private val adminPassword = "Admin-Pass-2026"
    private val records = linkedMapOf<String, Cert>() // by upper-case id
    private val alerts = mutableListOf<Alert>()
    private val auditLogs = mutableListOf<Map<String, Any?>>()
    private val pageVisits = linkedMapOf("/" to 120, "/courses" to 64, "/verify" to 31)
    private val countryVisits = linkedMapOf("Nigeria" to 150, "Ghana" to 22, "Kenya" to 9)
    private val visitors = hashSetOf<String>()
    private var attemptSeq = 0
    private var alertSeq = 0

    private val transactions = listOf(
        listOf("PAY-2026-0001", "learner@example.test", "ISO 27001 programme access", 250000, "verified", "2026-01-10T09:15:00Z"),
        listOf("PAY-2026-0002", "foundation@example.test", "Foundation School enrolment", 45000, "verified", "2026-01-12T14:02:00Z"),
        listOf("PAY-2026-0003", "cf.learner@example.test", "Computer Fundamentals scholarship fee", 5000, "verified", "2026-01-20T08:40:00Z"),
        listOf("PAY-2026-0004", "prospect@example.test", "SOC Analyst programme access", 180000, "pending", "2026-02-01T11:30:00Z")
    )
    private val scholarshipApps = listOf(
        mapOf("id" to "SCH-101", "name" to "Ngozi Eze", "email" to "ngozi@example.test", "programme" to "SOC Analyst", "status" to "Under review", "createdAt" to "2026-01-18T10:00:00Z"),
        mapOf("id" to "SCH-102", "name" to "Tunde Bello", "email" to "tunde@example.test", "programme" to "ISO 27001", "status" to "Awarded", "createdAt" to "2026-01-05T16:20:00Z")
    )
    private val staff = listOf(
        mapOf("email" to adminEmail, "role" to "Global Admin", "scopes" to "All programmes", "status" to "Active"),
        mapOf("email" to "faculty.cf@example.test", "role" to "Faculty", "scopes" to "computer-fundamentals", "status" to "Active"),
        mapOf("email" to "registrar@example.test", "role" to "Registrar", "scopes" to "Certificates, Foundation", "status" to "Suspended")
    )
    private val labs = listOf(
        mapOf("id" to "LAB-CF-08", "title" to "Capstone workspace", "track" to "computer-fundamentals", "status" to "open"),
        mapOf("id" to "LAB-SOC-02", "title" to "SIEM alert triage", "track" to "soc-analyst", "status" to "open"),
        mapOf("id" to "LAB-ISO-05", "title" to "Risk register drill", "track" to "iso-27001", "status" to "closed")
    )
    private val newsletter = listOf(
        mapOf("email" to "reader.one@example.test", "source" to "Website", "created_at" to "2026-01-03T07:00:00Z"),
        mapOf("email" to "reader.two@example.test", "source" to "Foundation landing page", "created_at" to "2026-01-21T19:45:00Z")
    )

    init {
        fun add(l: Learner) = l.also { learners[l.email] = it }
        add(Learner("TSA-2026-000111", "Ada Okafor", "learner@example.test", "ISO 27001 Lead Implementer & SOC Analyst",
            "2025-11-02", listOf("iso-27001", "soc-analyst")))
        val cf = add(Learner("TSA-2026-000222", "Chidi Nwosu", "cf.learner@example.test", CF_COURSE, "2026-01-20",
            listOf("computer-fundamentals"), passcode = "CF-2026-4821"))
        val ready = add(Learner("TSA-2026-000444", "Bisi Adeyemi", "cf.ready@example.test", CF_COURSE, "2026-01-22",
            listOf("computer-fundamentals"), passcode = "CF-2026-7310"))
        add(Learner("TSA-2026-000333", "Femi Lawal", "foundation@example.test", "Cybersecurity Foundation School", "2025-12-01",
            listOf("foundation"), foundationCode = "FND-2026-0333"))
        for (l in listOf(cf, ready)) cfModules.forEachIndexed { i, (id, title) ->
            l.cf[id] = CfModule(score = 80 + (i % 3) * 5, practiceDone = true, response = "My notes on $title.")
        }
        ready.originStatus = "approved"
        ready.originNote = "Document accepted."
        ready.originUploadedAt = "2026-01-23T10:00:00Z"
        listOf(
            Cert("TS-20260115-00000111", "Ada Okafor", "ISO/IEC 27001 Lead Implementer", "iso-27001", "2026-01-15", "v1", "valid", 88),
            Cert("TS-20250301-00000999", "Kemi Ade", CF_COURSE, "computerFundamentals", "2025-03-01", "v1", "revoked", 74),
            Cert("TSA-F-2026-000333", "Femi Lawal", "Cybersecurity Foundation School", "foundation", "2026-01-30", "new", "valid")
        ).forEach { records[it.id] = it }
        alerts += Alert("ALERT-${++alertSeq}", "Scheduled maintenance", "The portal is read-only on Saturday 02:00-04:00 WAT.",
            "all", "", "published", 2, 14, "2026-01-25T08:00:00Z")
        alerts += Alert("ALERT-${++alertSeq}", "Final assessment window", "The Computer Fundamentals final opens on Monday.",
            "track", "computer-fundamentals", "draft", 1, 0, "2026-02-01T09:00:00Z")
    }

    // ── HTTP plumbing ────────────────────────────────────────────────────────

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    private class Reply(val code: Int, val body: Any?, val cookies: List<String> = emptyList())

    private class Req(val ex: HttpExchange, val method: String, val path: String) {
        val bytes: ByteArray = ex.requestBody.readBytes()
        val json: JsonObject = runCatching { JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject }
            .getOrNull() ?: JsonObject()
        val query: Map<String, String> = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val bearer: String? = ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }
            ?.removePrefix("Bearer ")?.trim()?.ifBlank { null }

        fun cookie(name: String): String? = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(";") }
            .map { it.trim() }.firstOrNull { it.startsWith("$name=") }?.substringAfter("=")?.ifBlank { null }

        fun s(key: String): String = json.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
        fun int(key: String): Int? = runCatching { json.get(key)?.asDouble?.toInt() }.getOrNull()
        fun bool(key: String): Boolean? = json.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.toBooleanStrictOrNull()
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val req = Req(ex, ex.requestMethod.uppercase(), ex.requestURI.path.trim('/'))
            synchronized(this) {
                recordVisit(req)
                route(req)
            }
        } catch (e: Exception) {
            Reply(500, mapOf("error" to "Stub server error: ${e.message}"))
        }
        val bytes = gson.toJson(reply.body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        reply.cookies.forEach { ex.responseHeaders.add("Set-Cookie", it) }
        ex.sendResponseHeaders(reply.code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun err(code: Int, message: String, vararg extra: Pair<String, Any?>) =
        Reply(code, mapOf("ok" to false, "success" to false, "error" to message) + extra)

    private fun now() = Instant.now().toString()
    private fun today() = LocalDate.now(ZoneOffset.UTC).toString()

    private fun route(q: Req): Reply {
        val p = q.path
        return when ("${q.method} $p") {
            "POST api/mobile/auth/login" -> mobileLogin(q)
            "PUT api/mobile/progress", "PUT api/lms/progress", "POST api/lms/progress" -> learner(q) { saveLmsProgress(it, q) }
            "POST api/learner/session" -> learnerIdLogin(q.s("email"), q.s("id").ifBlank { q.s("learnerId") })
            "DELETE api/learner/session" -> learnerLogout(q)
            "POST api/foundation/login" -> foundationLogin(q)
            "POST api/computer-fundamentals/login" -> cfLogin(q.s("email"), q.s("passcode").ifBlank { q.s("password") })
            "GET api/computer-fundamentals/progress" -> cfLearner(q) { cfProgress(it) }
            "PUT api/computer-fundamentals/progress", "POST api/computer-fundamentals/progress" -> cfLearner(q) { saveCfProgress(it, q) }
            "GET api/computer-fundamentals/social-unlock" -> cfLearner(q) { Reply(200, mapOf("ok" to true, "socialUnlock" to socialJson(it))) }
            "POST api/computer-fundamentals/social-unlock" -> cfLearner(q) { socialStep(it, q.s("step")) }
            "POST api/computer-fundamentals/origin-upload" -> cfLearner(q) { originUpload(it, q) }
            "GET api/computer-fundamentals/certificate" -> cfLearner(q) { cfCertificate(it) }
            "GET api/computer-fundamentals/badge" -> cfLearner(q) { cfBadge(it) }
            "GET api/computer-fundamentals/final/status" -> cfLearner(q) { finalStatus(it) }
            "POST api/computer-fundamentals/final/start" -> cfLearner(q) { startAttempt(it) }
            "PUT api/computer-fundamentals/final/autosave" -> cfLearner(q) { saveAnswers(it, q, submit = false) }
            "POST api/computer-fundamentals/final/submit" -> cfLearner(q) { saveAnswers(it, q, submit = true) }
            "POST api/brainbox" -> brainbox(q)
            "POST api/admin/session" -> adminLogin(q)
            "GET api/admin/session" -> adminCheck(q)
            "DELETE api/admin/session" -> adminLogout(q)
            "GET api/admin/students" -> admin(q) { Reply(200, mapOf("learners" to learners.values.map(::studentJson))) }
            "PATCH api/admin/students" -> admin(q) { patchStudent(q) }
            "GET api/admin/finance" -> admin(q) { finance() }
            "GET api/admin/cf-scholarship-applicants" -> admin(q) { cfApplicants() }
            "GET api/admin/scholarship-applications" -> admin(q) { Reply(200, mapOf("applications" to scholarshipApps)) }
            "GET api/admin/access/staff" -> admin(q) { Reply(200, mapOf("staff" to staff)) }
            "GET api/admin/labs" -> admin(q) { Reply(200, mapOf("labs" to labs)) }
            "GET api/admin/career-badges" -> admin(q) { careerBadges() }
            "GET api/admin/analytics" -> admin(q) { analytics() }
            "GET api/admin/newsletter" -> admin(q) { Reply(200, mapOf("subscribers" to newsletter)) }
            "GET api/admin/audit-logs" -> admin(q) { auditAndTelemetry() }
            "GET api/admin/lms-announcements" -> admin(q) { Reply(200, mapOf("announcements" to alerts.map(::alertJson))) }
            "POST api/admin/lms-announcements" -> admin(q) { createAlert(q) }
            "PUT api/admin/lms-announcements" -> admin(q) { updateAlert(q) }
            else -> when {
                q.method == "GET" && p.startsWith("api/foundation/verify/") -> verify(p.substringAfterLast('/'), foundationOnly = true)
                q.method == "GET" && p.startsWith("api/verify/") -> verify(p.substringAfterLast('/'), foundationOnly = false)
                else -> err(404, "No such endpoint: ${q.method} /$p")
            }
        }
    }

    private fun recordVisit(q: Req) {
        val page = "/" + q.path.split('/').take(3).joinToString("/")
        pageVisits[page] = (pageVisits[page] ?: 0) + 1
        countryVisits["Local"] = (countryVisits["Local"] ?: 0) + 1
        visitors += q.cookie("ts_session") ?: q.bearer ?: q.cookie("ts_admin") ?: q.ex.remoteAddress.address.hostAddress
    }

    private fun audit(actor: String, action: String, target: String) {
        auditLogs += mapOf("id" to "LOG-${auditLogs.size + 1}", "at" to now(), "actor" to actor, "action" to action, "target" to target)
    }

    // ── Learner sessions ─────────────────────────────────────────────────────

    private fun sessionLearner(q: Req, extra: String? = null): Learner? =
        listOfNotNull(q.bearer, extra?.removePrefix("Bearer ")?.trim()?.ifBlank { null }, q.cookie("ts_session"))
            .firstNotNullOfOrNull { sessions[it] }?.let { learners[it] }

    private fun learner(q: Req, block: (Learner) -> Reply): Reply =
        sessionLearner(q)?.let(block) ?: err(401, "Not signed in. Please sign in again.")

    private fun cfLearner(q: Req, block: (Learner) -> Reply): Reply = learner(q) {
        if ("computer-fundamentals" in it.entitlements) block(it)
        else err(403, "This account is not enrolled in Computer Fundamentals.")
    }

    private fun learnerJson(l: Learner) = mapOf(
        "id" to l.id, "code" to l.id, "display_name" to l.name, "fullName" to l.name, "email" to l.email,
        "track" to l.track, "status" to l.status, "enrolled_on" to l.enrolledOn
    )

    private fun signIn(l: Learner?, role: String, failure: String): Reply {
        if (l == null) return err(401, failure)
        if (!l.active) return err(403, "This learner account is ${l.status.lowercase()}. Contact support.")
        val token = "tsl-" + UUID.randomUUID()
        sessions[token] = l.email
        return Reply(200, mapOf(
            "ok" to true, "success" to true, "error" to null, "role" to role, "token" to token, "sessionToken" to token,
            "message" to "Signed in as ${l.name}.", "learner" to learnerJson(l), "entitlements" to l.entitlements
        ), listOf("ts_session=$token; Path=/; HttpOnly"))
    }

    private fun byEmail(email: String) = learners[email.trim().lowercase()]

    private fun learnerIdLogin(email: String, id: String) =
        signIn(byEmail(email)?.takeIf { it.id.equals(id.trim(), ignoreCase = true) }, "learner",
            "Invalid email or Learner ID. Please check your credentials and try again.")

    private fun cfLogin(email: String, passcode: String) =
        signIn(byEmail(email)?.takeIf { it.passcode != null && it.passcode.equals(passcode.trim(), ignoreCase = true) },
            "cf_learner", "Invalid email or Computer Fundamentals passcode.")

    private fun foundationLogin(q: Req): Reply {
        val codeOrEmail = q.s("codeOrEmail")
        val l = if (codeOrEmail.isNotBlank()) {
            learners.values.firstOrNull { it.foundationCode != null &&
                (it.email.equals(codeOrEmail, true) || it.foundationCode.equals(codeOrEmail, true)) }
        } else {
            byEmail(q.s("email"))?.takeIf { it.foundationCode.equals(q.s("password"), ignoreCase = true) }
        }
        return signIn(l, "foundation_learner", "No Foundation School enrolment matches that code or email.")
    }

    private fun mobileLogin(q: Req): Reply {
        val email = q.s("email")
        val credential = q.s("credential")
        return when (q.s("mode")) {
            "passcode" -> cfLogin(email, credential)
            "foundation" -> signIn(byEmail(email)?.takeIf { it.foundationCode != null &&
                (credential.isBlank() || it.foundationCode.equals(credential, true)) },
                "foundation_learner", "No Foundation School enrolment matches that code or email.")
            else -> learnerIdLogin(email, credential)
        }
    }

    private fun learnerLogout(q: Req): Reply {
        listOfNotNull(q.bearer, q.cookie("ts_session")).forEach { sessions.remove(it) }
        return Reply(200, mapOf("ok" to true), listOf("ts_session=; Path=/; Max-Age=0"))
    }

    // ── Progress ─────────────────────────────────────────────────────────────

    private fun saveLmsProgress(l: Learner, q: Req): Reply {
        val slug = q.s("courseSlug").ifBlank { q.s("track") }
        val moduleId = q.s("moduleId").ifBlank { q.s("moduleNumber") }
        if (slug.isBlank() || moduleId.isBlank()) return err(400, "courseSlug and moduleId are required.")
        if (slug !in l.entitlements) return err(403, "This account has no access to $slug.")
        val percent = (q.int("percent") ?: q.int("score") ?: 0).coerceIn(0, 100)
        val record = mapOf(
            "courseSlug" to slug, "moduleId" to moduleId, "view" to q.s("view").ifBlank { null },
            "status" to q.s("status").ifBlank { if (percent >= 100) "completed" else "in_progress" },
            "percent" to percent, "updatedAt" to q.s("attemptedAt").ifBlank { now() }
        )
        l.lms["$slug:$moduleId"] = record
        val done = l.lms.values.count { it["courseSlug"] == slug && it["status"] == "completed" }
        return Reply(200, mapOf("ok" to true, "progress" to record, "completedModules" to done))
    }

    /** Takes the web shape (moduleId, answers, practiceDone, practiceResponse) and the form shape
     *  (module_id, quiz_qN or quiz_score, practice_completed, learner_response). A module quiz scores
     *  the share of its questions answered as that module's answer key in the app's curriculum says. */
    private fun saveCfProgress(l: Learner, q: Req): Reply {
        val moduleId = q.s("moduleId").ifBlank { q.s("module_id") }
        if (cfModules.none { it.first == moduleId }) return err(404, "Unknown Computer Fundamentals module: $moduleId")
        val m = l.cf.getOrPut(moduleId) { CfModule() }
        val answers = q.json.getAsJsonArray("answers")?.map { it.asInt }
            ?: q.json.keySet().filter { it.startsWith("quiz_q") }.sortedBy { it.removePrefix("quiz_q").toIntOrNull() }
                .map { q.int(it) ?: -1 }.ifEmpty { null }
        val key = cfAnswerKeys[moduleId].orEmpty()
        if (answers != null && answers.isNotEmpty()) m.score = answers.indices.count { answers[it] == key.getOrNull(it) } * 100 / answers.size
        else q.int("quiz_score")?.let { m.score = it.coerceIn(0, 100) }
        val response = q.s("practiceResponse").ifBlank { q.s("learner_response") }
        if (q.bool("practiceDone") == true || q.bool("practice_completed") == true) m.practiceDone = true
        if (response.isNotBlank()) m.response = response
        return Reply(200, mapOf("ok" to true, "progress" to cfModuleJson(moduleId, m)))
    }

    /** Module id -> the right option of each quiz question, read from the app's own curriculum asset
     *  (the course computer-fundamentals); the stub runs from the project's folder. */
    private val cfAnswerKeys: Map<String, List<Int>> by lazy {
        val root = File("src/main/assets/truststack_lms_curriculum.json").reader(Charsets.UTF_8).use { JsonParser.parseReader(it) }
        root.asJsonObject.getAsJsonArray("courses").map { it.asJsonObject }
            .first { it.get("slug").asString == "computer-fundamentals" }.getAsJsonArray("modules").map { it.asJsonObject }
            .associate { m -> m.get("id").asString to m.getAsJsonArray("quiz").map { it.asJsonObject.get("answer").asInt } }
    }

    private fun cfModuleJson(id: String, m: CfModule) = mapOf(
        "module_id" to id, "title" to cfModules.first { it.first == id }.second, "completed" to m.completed,
        "score" to m.score, "practice_done" to m.practiceDone, "practice_response" to m.response
    )

    // ── Computer Fundamentals certification ──────────────────────────────────

    /** The stand-in registrar: a pending Certificate of Origin is approved when it is next read. */
    private fun review(l: Learner) {
        if (l.originStatus == "pending") {
            l.originStatus = "approved"
            l.originNote = "Reviewed: the document matches the enrolment record."
            audit("registrar", "origin.approved", l.id)
        }
    }

    private fun originJson(l: Learner) = l.originStatus?.let {
        mapOf("status" to it, "review_note" to l.originNote, "uploaded_at" to l.originUploadedAt)
    }

    private fun certSummary(l: Learner) = l.certificateId?.let { records[it] }?.let { mapOf("id" to it.id, "status" to it.status) }

    private fun socialJson(l: Learner) = mapOf(
        "followedFacebook" to ("facebook" in l.social), "followedX" to ("x" in l.social),
        "sharedBadge" to ("badge" in l.social), "complete" to (l.social.size == 3)
    )

    private fun cfProgress(l: Learner): Reply {
        review(l)
        return Reply(200, mapOf(
            "ok" to true, "learner" to learnerJson(l), "progress" to l.cf.map { (id, m) -> cfModuleJson(id, m) },
            "origin" to originJson(l), "certificate" to certSummary(l), "socialUnlock" to socialJson(l)
        ))
    }

    private fun originUpload(l: Learner, q: Req): Reply {
        val b = q.bytes
        if (b.isEmpty()) return err(400, "The uploaded file is empty.")
        if (b.size > MAX_UPLOAD) return err(413, "Choose a PDF, PNG or JPEG under 5 MB.")
        val pdf = b.size >= 5 && String(b, 0, 5, Charsets.US_ASCII) == "%PDF-"
        val png = b.size >= 4 && b[0] == 0x89.toByte() && b[1] == 0x50.toByte() && b[2] == 0x4E.toByte() && b[3] == 0x47.toByte()
        val jpeg = b.size >= 3 && b[0] == 0xFF.toByte() && b[1] == 0xD8.toByte() && b[2] == 0xFF.toByte()
        if (!pdf && !png && !jpeg) return err(415, "Upload a valid PDF, PNG or JPEG document (up to 5 MB).")
        l.originStatus = "pending"
        l.originNote = "Submitted (${if (pdf) "PDF" else if (png) "PNG" else "JPEG"}, ${b.size} bytes); awaiting review."
        l.originUploadedAt = now()
        audit(l.email, "origin.uploaded", l.id)
        return Reply(200, mapOf(
            "ok" to true, "origin" to originJson(l), "autoApproved" to false, "certificateIssued" to false,
            "certificate" to certSummary(l)
        ))
    }

    private fun socialStep(l: Learner, step: String): Reply {
        if (step !in listOf("facebook", "x", "badge")) return err(400, "Unknown unlock step: $step")
        if (step == "badge" && l.certificateId == null) return err(409, "Pass the final assessment before sharing your badge.")
        l.social += step
        return Reply(200, mapOf("ok" to true, "socialUnlock" to socialJson(l), "canCollect" to (l.social.size == 3)))
    }

    private fun cfCertificate(l: Learner): Reply {
        review(l)
        val c = l.certificateId?.let { records[it] }
            ?: return err(404, "No certificate yet: pass the final assessment first.", "canCollect" to false)
        val canCollect = l.social.size == 3 && c.status == "valid"
        return Reply(200, mapOf(
            "ok" to true, "canCollect" to canCollect,
            "certificate" to mapOf(
                "id" to c.id, "status" to c.status, "holder" to c.holder, "course" to c.course,
                "issuedAt" to c.issuedAt, "score" to c.score,
                "socialBadgeUnlock" to socialJson(l) + ("verificationLinkPath" to "/verify?id=${c.id}&badge=1")
            ),
            "socialUnlock" to socialJson(l)
        ))
    }

    private fun cfBadge(l: Learner): Reply {
        val c = l.certificateId?.let { records[it] } ?: return err(404, "No badge yet: pass the final assessment first.")
        return Reply(200, mapOf("ok" to true, "badge" to mapOf(
            "id" to "BADGE-${c.id}", "title" to "$CF_COURSE Certified", "certificateId" to c.id, "issuedAt" to c.issuedAt,
            "shared" to ("badge" in l.social), "verificationUrl" to "${baseUrl}verify?id=${c.id}"
        )))
    }

    // ── Final assessment ─────────────────────────────────────────────────────

    private fun eligibility(l: Learner): Map<String, Boolean> {
        val complete = cfModules.all { l.cf[it.first]?.completed == true }
        val approved = l.originStatus == "approved"
        val capstone = l.cf[cfModules.last().first]?.practiceDone == true
        return mapOf(
            "eligible" to (l.active && complete && approved && capstone), "accountActive" to l.active,
            "courseComplete" to complete, "originSubmitted" to (l.originStatus != null),
            "originApproved" to approved, "capstoneReady" to capstone
        )
    }

    private fun attemptJson(a: Attempt) = mapOf(
        "id" to a.id, "status" to a.status, "startedAt" to a.startedAt.toString(),
        "deadlineAt" to a.startedAt.plusSeconds(DURATION_SECONDS.toLong()).toString(),
        "questions" to questions.mapIndexed { i, x ->
            mapOf("position" to i + 1, "questionId" to x.id, "moduleId" to x.moduleId, "question" to x.text, "options" to x.options)
        },
        "answers" to a.answers
    )

    private fun resultJson(a: Attempt) = mapOf(
        "status" to if (a.passed == true) "passed" else "failed", "score" to a.score, "passed" to a.passed, "cooldownUntil" to null
    )

    private fun finalStatus(l: Learner): Reply {
        review(l)
        val latest = l.attempts.lastOrNull { it.status == "submitted" }
        return Reply(200, mapOf(
            "config" to mapOf(
                "version" to "cf-final-2026.1", "status" to "open", "availabilityMode" to "on_eligibility",
                "questionCount" to questions.size, "durationSeconds" to DURATION_SECONDS, "maxAttempts" to MAX_ATTEMPTS
            ),
            "eligibility" to eligibility(l),
            "attempt" to l.attempts.lastOrNull { it.status == "in_progress" }?.let(::attemptJson),
            "attempts" to l.attempts.map {
                mapOf("id" to it.id, "attemptNumber" to it.number, "status" to it.status, "score" to it.score, "passed" to it.passed)
            },
            "latestResult" to latest?.let(::resultJson)
        ))
    }

    private fun startAttempt(l: Learner): Reply {
        review(l)
        l.attempts.lastOrNull { it.status == "in_progress" }?.let { return Reply(200, mapOf("attempt" to attemptJson(it))) }
        val e = eligibility(l)
        if (e["eligible"] != true) {
            return err(403, "Not eligible yet: " + e.filter { it.key != "eligible" && !it.value }.keys.joinToString(", ") + ".")
        }
        if (l.attempts.any { it.passed == true }) return err(409, "You have already passed the final assessment.")
        if (l.attempts.size >= MAX_ATTEMPTS) return err(409, "All $MAX_ATTEMPTS attempts have been used.")
        val a = Attempt("ATT-${++attemptSeq}", l.attempts.size + 1, Instant.now())
        l.attempts += a
        return Reply(200, mapOf("attempt" to attemptJson(a)))
    }

    private fun saveAnswers(l: Learner, q: Req, submit: Boolean): Reply {
        val a = l.attempts.firstOrNull { it.id == q.s("attemptId") } ?: return err(404, "Unknown attempt: ${q.s("attemptId")}")
        if (a.status != "in_progress") return err(409, "Attempt ${a.id} has already been submitted.")
        q.json.getAsJsonObject("answers")?.entrySet()?.forEach { (k, v) ->
            if (questions.any { it.id == k }) runCatching { a.answers[k] = v.asInt }
        }
        if (!submit) return Reply(200, mapOf("attempt" to attemptJson(a)))
        val correct = questions.count { a.answers[it.id] == it.correct }
        a.score = Math.round(correct * 100.0 / questions.size).toInt()
        a.passed = a.score!! >= PASS_MARK
        a.status = "submitted"
        if (a.passed == true && l.certificateId == null) {
            val id = "TS-" + LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.BASIC_ISO_DATE) + "-" +
                l.id.filter { it.isDigit() }.takeLast(8).padStart(8, '0')
            records[id] = Cert(id, l.name, CF_COURSE, "computerFundamentals", today(), "v1", "valid", a.score)
            l.certificateId = id
        }
        audit(l.email, "final.submitted", "${a.id} score ${a.score}")
        return Reply(200, mapOf("result" to resultJson(a), "certificateId" to l.certificateId))
    }

    // ── Verification ─────────────────────────────────────────────────────────

    private fun verify(rawId: String, foundationOnly: Boolean): Reply {
        val id = URLDecoder.decode(rawId, "UTF-8").trim()
        val c = records[id.uppercase()]?.takeIf { !foundationOnly || it.foundation }
            ?: return Reply(404, mapOf(
                "found" to false, "valid" to false, "certificateId" to id,
                "error" to "No ${if (foundationOnly) "Foundation School " else ""}certificate record matches $id."
            ))
        return Reply(200, mapOf(
            "found" to true, "valid" to (c.status == "valid"), "recordStatus" to c.status, "certificateId" to c.id,
            "holder" to c.holder, "course" to c.course, "issuedAt" to c.issuedAt, "issuer" to ISSUER, "error" to null,
            "track" to c.track,
            "certificate" to mapOf(
                "version" to c.version, "id" to c.id, "holder" to c.holder, "holderName" to c.holder, "learnerName" to c.holder,
                "course" to c.course, "issuedAt" to c.issuedAt, "status" to c.status, "score" to c.score, "issuer" to ISSUER
            )
        ))
    }

    // ── Brainbox ─────────────────────────────────────────────────────────────

    /** Answers from the module text the app sends: the lesson sentence sharing most words with the
     *  question (explain), the lesson's opening (summarise) or questions built from both (quiz). */
    private fun brainbox(q: Req): Reply {
        sessionLearner(q, q.s("authHeader")) ?: return err(401, "Sign in to ask BrainBox AI.")
        val question = q.s("message")
        if (question.isBlank()) return err(400, "Type a question for BrainBox first.")
        val title = q.s("moduleTitle").ifBlank { q.s("moduleNumber") }.ifBlank { "this module" }
        val sentences = q.s("lesson").split(Regex("(?<=[.!?])\\s+")).map { it.trim() }.filter { it.isNotBlank() }
        val words = question.lowercase().split(Regex("\\W+")).filter { it.length > 3 }.toSet()
        val best = sentences.maxByOrNull { s -> s.lowercase().split(Regex("\\W+")).count { it in words } }
        val practice = q.s("practice")
        val text = when (q.s("activeTab").lowercase()) {
            "summarise", "summarize", "summary" ->
                "Summary of $title: " + sentences.take(2).joinToString(" ").ifBlank { "this module has no lesson text yet." } +
                    (if (practice.isNotBlank()) " Practice: $practice" else "")
            "quiz" -> "Quiz on $title. 1) In your own words, what does \"${words.maxByOrNull { it.length } ?: question}\" mean here? " +
                "2) True or false: ${best ?: "this module builds on the previous one."}"
            else -> "You asked: \"$question\". In $title, the key point is: " +
                (best ?: "ask about a term from the lesson and I will explain it step by step.")
        }
        return Reply(200, mapOf("text" to text, "track" to q.s("track").ifBlank { null }, "mode" to q.s("activeTab").ifBlank { "explain" }))
    }

    // ── Admin ────────────────────────────────────────────────────────────────

    private fun admin(q: Req, block: () -> Reply): Reply =
        if (q.cookie("ts_admin") in adminSessions) block() else err(401, "Global Admin session required.")

    private fun adminLogin(q: Req): Reply {
        if (!q.s("email").equals(adminEmail, ignoreCase = true) || q.json.get("password")?.asString != adminPassword) {
            audit(q.s("email").ifBlank { "unknown" }, "admin.login.failed", "api/admin/session")
            return err(401, "Invalid Global Admin credentials.")
        }
        val token = "tsa-" + UUID.randomUUID()
        adminSessions += token
        audit(adminEmail, "admin.login", "api/admin/session")
        return Reply(200, mapOf("success" to true, "isAdmin" to true, "email" to adminEmail, "role" to "Global Admin"),
            listOf("ts_admin=$token; Path=/; HttpOnly"))
    }

    private fun adminCheck(q: Req): Reply =
        if (q.cookie("ts_admin") in adminSessions) Reply(200, mapOf("success" to true, "isAdmin" to true, "email" to adminEmail))
        else err(401, "Not signed in.", "isAdmin" to false)

    private fun adminLogout(q: Req): Reply {
        q.cookie("ts_admin")?.let { if (adminSessions.remove(it)) audit(adminEmail, "admin.logout", "api/admin/session") }
        return Reply(200, mapOf("success" to true), listOf("ts_admin=; Path=/; Max-Age=0"))
    }

    private fun studentJson(l: Learner) = mapOf(
        "id" to l.id, "name" to l.name, "email" to l.email, "track" to l.track, "status" to l.status,
        "entitlements" to l.entitlements, "enrolledOn" to l.enrolledOn
    )

    private fun patchStudent(q: Req): Reply {
        val id = q.s("id")
        val status = q.s("status")
        val l = learners.values.firstOrNull { it.id.equals(id, true) || it.email.equals(id, true) }
            ?: return err(404, "No learner with id $id.", "message" to "No learner with id $id.")
        if (status.isBlank()) return err(400, "A status is required.", "message" to "A status is required.")
        l.status = status
        if (!l.active) sessions.values.removeAll { it == l.email }
        audit(adminEmail, "student.status", "${l.id} -> $status")
        return Reply(200, mapOf("success" to true, "learner" to studentJson(l)))
    }

    private fun naira(amount: Number) = "₦" + String.format(Locale.US, "%,d", amount.toLong())

    private fun finance(): Reply {
        val total = transactions.filter { it[4] == "verified" }.sumOf { it[3] as Int }
        return Reply(200, mapOf("report" to mapOf(
            "summary" to mapOf("totalNaira" to total, "totalFormatted" to naira(total), "count" to transactions.size),
            "transactions" to transactions.map {
                mapOf("reference" to it[0], "email" to it[1], "purpose" to it[2], "amount" to it[3],
                    "amountFormatted" to naira(it[3] as Int), "status" to it[4], "createdAt" to it[5])
            }
        )))
    }

    private fun cfApplicants(): Reply = Reply(200, mapOf("applicants" to learners.values.filter { it.passcode != null }.map {
        mapOf(
            "id" to "CFS-${it.id.takeLast(6)}", "passcode" to it.passcode, "full_name" to it.name, "email" to it.email,
            "status" to when {
                it.certificateId != null -> "Certified"
                it.originStatus == "approved" -> "Cleared for final"
                it.originStatus == "pending" -> "Origin under review"
                else -> "Registered"
            },
            "created_at" to it.enrolledOn
        )
    }))

    private fun careerBadges(): Reply {
        val valid = records.values.filter { it.status == "valid" }
        return Reply(200, mapOf("badges" to valid.groupBy { it.course }.map { (course, certs) ->
            mapOf("id" to "BADGE-" + course.uppercase().filter { it.isLetter() }.take(12), "title" to "$course Certified", "holders" to certs.size)
        }))
    }

    private fun analytics(): Reply = Reply(200, mapOf("analytics" to mapOf(
        "learners" to learners.size, "activeLearners" to learners.values.count { it.active },
        "signedInSessions" to sessions.size, "certificatesIssued" to records.values.count { it.status == "valid" },
        "finalAttempts" to learners.values.sumOf { it.attempts.size }, "totalVisits" to pageVisits.values.sum()
    )))

    private fun auditAndTelemetry(): Reply = Reply(200, mapOf(
        "telemetry" to mapOf("configured" to true, "provider" to "in-memory stub"),
        "stats" to mapOf(
            "totalVisits" to pageVisits.values.sum(), "uniqueVisitorsCount" to visitors.size,
            "countriesCount" to countryVisits.size,
            "topPages" to pageVisits.entries.sortedByDescending { it.value }.take(5).map { mapOf("path" to it.key, "visits" to it.value) },
            "topCountries" to countryVisits.entries.sortedByDescending { it.value }.map { mapOf("country" to it.key, "visits" to it.value) }
        ),
        "logs" to auditLogs.reversed()
    ))

    private fun alertJson(a: Alert) = mapOf(
        "id" to a.id, "title" to a.title, "body" to a.body, "audience_type" to a.audienceType,
        "audience_value" to a.audienceValue, "status" to a.status, "revision" to a.revision,
        "acknowledgement_count" to a.ackCount, "created_at" to a.createdAt, "updated_at" to a.updatedAt
    )

    private fun createAlert(q: Req): Reply {
        if (q.s("title").isBlank() || q.s("body").isBlank()) return err(400, "An alert needs a title and a body.")
        val a = Alert("ALERT-${++alertSeq}", q.s("title"), q.s("body"), q.s("audience_type").ifBlank { "all" },
            q.s("audience_value"), "draft", 1, 0, now())
        alerts += a
        audit(adminEmail, "alert.created", a.id)
        return Reply(201, mapOf("success" to true, "announcement" to alertJson(a)))
    }

    private fun updateAlert(q: Req): Reply {
        val a = alerts.firstOrNull { it.id == q.s("id") } ?: return err(404, "No alert with id ${q.s("id")}.")
        val status = q.s("status").ifBlank { a.status }
        if (status !in listOf("draft", "published", "expired")) return err(400, "Unknown alert status: $status")
        val revision = q.int("revision")
        if (revision != null && revision != a.revision) {
            return err(409, "Alert ${a.id} changed since you loaded it (revision ${a.revision}). Reload and try again.")
        }
        q.s("title").ifBlank { null }?.let { a.title = it }
        q.s("body").ifBlank { null }?.let { a.body = it }
        q.s("audience_type").ifBlank { null }?.let { a.audienceType = it }
        if (q.json.has("audience_value")) a.audienceValue = q.s("audience_value")
        a.status = status
        a.revision++
        a.updatedAt = now()
        audit(adminEmail, "alert.$status", "${a.id} r${a.revision}")
        return Reply(200, mapOf("success" to true, "announcement" to alertJson(a)))
    }
}
