/*
 * Keeps the signed-in session, the module progress map and the resume pointer in the app's
 * private SharedPreferences, each as one JSON string written with Gson, so they survive a restart.
 */
package academy.truststack.app.data.local

import academy.truststack.app.data.model.AuthSession
import academy.truststack.app.data.model.ModuleProgressRecord
import academy.truststack.app.data.model.ResumePointer

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SecureSessionStore(context: Context) {
    private val prefs = context.getSharedPreferences("truststack_lms_store", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun loadSession(): AuthSession? = read("session", AuthSession::class.java)

    fun saveSession(session: AuthSession) = write("session", session)

    fun clearSession() = prefs.edit().remove("session").apply()

    fun loadProgressMap(): Map<String, ModuleProgressRecord> =
        read("progress", object : TypeToken<Map<String, ModuleProgressRecord>>() {}.type) ?: emptyMap()

    fun saveProgressMap(map: Map<String, ModuleProgressRecord>) = write("progress", map)

    /** With nothing saved this is the default pointer (the first module of iso-27001). */
    fun loadResumePointer(): ResumePointer = read("resume", ResumePointer::class.java) ?: ResumePointer()

    fun saveResumePointer(pointer: ResumePointer) = write("resume", pointer)

    private fun <T> read(key: String, type: java.lang.reflect.Type): T? {
        val json = prefs.getString(key, null) ?: return null
        return runCatching { gson.fromJson<T>(json, type) }.getOrNull()
    }

    private fun write(key: String, value: Any) = prefs.edit().putString(key, gson.toJson(value)).apply()
}
