/*
 * Drives the admin console's state: every action runs in viewModelScope, calls AdminRepository,
 * and writes the outcome into one AdminUiState held in a StateFlow that the UI observes. Sign-in
 * paths (password or WebView cookies plus a session check) set signedIn and then call refreshAll.
 * refreshAll fetches all seven sections in parallel and merges them into state. Write actions
 * report through noticeMessage and reload on success. If any read fails with a SecurityException,
 * the console drops back to signed-out.
 */
package academy.truststack.app.ui

import academy.truststack.app.data.model.AdminAlertRecord
import academy.truststack.app.data.repository.AdminRepository
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Hooks the admin console to [AdminRepository]: students, finance,
 * scholarships, staff, alerts, newsletter and telemetry, plus the alert
 * and learner write actions.
 *
 * Admin sign-in comes in two flavours:
 *
 * 1. **Email/password** via [signInAdmin].
 * 2. **Google sign-in via the shared WebView** — the WebView's cookies
 *    are copied into the network layer via
 *    [AdminRepository.syncWebViewCookiesToNetwork] and the session
 *    check is re-run.
 *
 * Both paths end in a signed-in state followed by a data load, so the
 * UI never has to distinguish how the session was established.
 */
class AdminViewModel : ViewModel() {
    /**
     * Each view model creates its own repository, and every network call and cookie sync in this
     * class goes through it.
     */
    private val repo = AdminRepository()

    /**
     * All writes use update with copy, so coroutines that overlap only change the fields they name
     * and do not overwrite each other's changes.
     */
    private val _uiState = MutableStateFlow(AdminUiState())
    val uiState: StateFlow<AdminUiState> = _uiState.asStateFlow()

    /**
     * Checks the admin session, emitting the checking / signed-in flags,
     * and loads all data when signed in.
     */
    fun verifySessionAndLoad() {
        viewModelScope.launch {
            // The previous error is cleared before the check, so a stale message never shows next
            // to a new result.
            _uiState.update { it.copy(checkingSession = true, errorMessage = null) }
            val signedIn = repo.checkSession()
            _uiState.update { it.copy(checkingSession = false, signedIn = signedIn) }
            if (signedIn) refreshAll()
        }
    }

    /**
     * Email + password admin sign-in. Loads the dashboard on success and
     * shows the error message otherwise.
     */
    fun signInAdmin(email: String, password: String) {
        // Blank input is rejected before any coroutine or network call starts, and the message
        // goes to errorMessage rather than the notice banner.
        if (email.isBlank() || password.isBlank()) {
            _uiState.update {
                it.copy(errorMessage = "Enter your Global Admin email and password.")
            }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(signingIn = true, errorMessage = null) }
            val result = repo.loginAdmin(email, password)
            if (result.isSuccess) {
                // signedIn is set before refreshAll, so the dashboard shows at once, and the data
                // fills in when refreshAll's own coroutine finishes.
                _uiState.update { it.copy(signedIn = true, signingIn = false) }
                refreshAll()
            } else {
                _uiState.update {
                    it.copy(
                        signingIn = false,
                        errorMessage = result.exceptionOrNull()?.message ?: "Sign-in failed."
                    )
                }
            }
        }
    }

    /**
     * Called after the in-app Google sign-in completes. Copies the shared
     * WebView's cookies into the network layer and re-runs the session
     * check.
     */
    fun onGoogleWebAuthSuccess() {
        // The cookie copy is called before verifySessionAndLoad, so the session check it launches
        // can use the WebView session.
        repo.syncWebViewCookiesToNetwork()
        verifySessionAndLoad()
    }

    fun refreshAll() {
        viewModelScope.launch {
            // loading stays true until one of the two final updates below clears it, on either the
            // expiry path or the merge path.
            // The notice is kept: the write actions set it just before they reload.
            _uiState.update { it.copy(loading = true) }
            // Fan the admin reads out in parallel.
            val studentsDeferred = async { repo.fetchStudents() }
            val financeDeferred = async { repo.fetchFinance() }
            val scholarshipsDeferred = async { repo.fetchScholarships() }
            val staffDeferred = async { repo.fetchStaff() }
            val alertsDeferred = async { repo.fetchAlerts() }
            val newsletterDeferred = async { repo.fetchNewsletter() }
            val telemetryDeferred = async { repo.fetchTelemetry() }

            // All seven requests are already running, so awaiting them in this order takes roughly
            // as long as the slowest one, not the sum of all seven.
            val studentsResult = studentsDeferred.await()
            val financeResult = financeDeferred.await()
            val scholarshipsResult = scholarshipsDeferred.await()
            val staffResult = staffDeferred.await()
            val alertsResult = alertsDeferred.await()
            val newsletterResult = newsletterDeferred.await()
            val telemetryResult = telemetryDeferred.await()
            // A SecurityException from any read means the admin session
            // expired — bail out and flip back to the sign-in gate.
            val anyUnauth = listOf(
                studentsResult, financeResult, scholarshipsResult, staffResult,
                alertsResult, newsletterResult, telemetryResult,
            ).any { it.exceptionOrNull() is SecurityException }
            // On expiry none of the data fields are touched, so lists already loaded stay in state
            // behind the sign-in gate.
            if (anyUnauth) {
                _uiState.update {
                    it.copy(
                        signedIn = false,
                        loading = false,
                        errorMessage = "Admin session expired. Please sign in again."
                    )
                }
                return@launch
            }
            // Failed sections keep their previously loaded data.
            _uiState.update {
                it.copy(
                    loading = false,
                    students = studentsResult.getOrDefault(it.students),
                    financeTotal = financeResult.getOrNull()?.first ?: it.financeTotal,
                    transactions = financeResult.getOrNull()?.second ?: it.transactions,
                    scholarships = scholarshipsResult.getOrDefault(it.scholarships),
                    staff = staffResult.getOrDefault(it.staff),
                    alerts = alertsResult.getOrDefault(it.alerts),
                    newsletter = newsletterResult.getOrDefault(it.newsletter),
                    telemetry = telemetryResult.getOrDefault(it.telemetry),
                )
            }
        }
    }

    fun createAlert(title: String, body: String, audienceType: String, audienceValue: String) {
        // An empty title or body stops here with a notice and no repository call. The audience
        // arguments are passed on unchecked.
        if (title.isBlank() || body.isBlank()) {
            _uiState.update {
                it.copy(noticeMessage = "Alert title and message are required.")
            }
            return
        }
        viewModelScope.launch {
            val result = repo.createAlert(title, body, audienceType, audienceValue)
            if (result.isSuccess) {
                _uiState.update { it.copy(noticeMessage = "Alert saved as draft.") }
                refreshAll()
            } else {
                _uiState.update {
                    it.copy(
                        noticeMessage = result.exceptionOrNull()?.message ?: "Failed to create alert."
                    )
                }
            }
        }
    }

    fun toggleAlertStatus(alert: AdminAlertRecord, newStatus: String) {
        viewModelScope.launch {
            val result = repo.setAlertStatus(alert, newStatus)
            if (result.isSuccess) {
                // newStatus is placed into the notice as given, for example "Alert marked active."
                // for a status of "active".
                _uiState.update { it.copy(noticeMessage = "Alert marked $newStatus.") }
                refreshAll()
            } else {
                _uiState.update {
                    it.copy(
                        noticeMessage = result.exceptionOrNull()?.message ?: "Failed to update alert."
                    )
                }
            }
        }
    }

    fun updateStudentStatus(id: String, status: String) {
        viewModelScope.launch {
            val result = repo.updateStudentStatus(id, status)
            if (result.isSuccess) {
                // The notice echoes both arguments, so id "S1" with status "suspended" shows
                // "Updated S1 → suspended".
                _uiState.update { it.copy(noticeMessage = "Updated $id → $status") }
                refreshAll()
            } else {
                _uiState.update {
                    it.copy(
                        noticeMessage = result.exceptionOrNull()?.message ?: "Failed to update learner."
                    )
                }
            }
        }
    }

    /**
     * Only the notice banner is cleared. errorMessage is left as it is.
     */
    fun clearBanner() = _uiState.update { it.copy(noticeMessage = null) }

    /**
     * Logs the admin out, drops the admin state back to signed-out and
     * then calls [onDone].
     */
    fun signOut(onDone: () -> Unit) {
        viewModelScope.launch {
            repo.logoutAdmin()
            // The whole state is replaced by a new AdminUiState, so every loaded section is
            // dropped, not just the flags. logoutAdmin's return value is not checked, so this
            // reset and onDone run whatever it returns.
            _uiState.update { AdminUiState(checkingSession = false, signedIn = false) }
            onDone()
        }
    }
}
