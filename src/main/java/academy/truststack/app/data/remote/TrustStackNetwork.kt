/*
 * The one Retrofit/OkHttp client of the app: an in-memory cookie jar shared by every call, an
 * optional bearer token sent as the Authorization header, and cookie sync into the WebView's
 * CookieManager. The base URL is a setting: the system property truststack.api.baseUrl if set,
 * else DEFAULT_BASE_URL; assigning baseUrl rebuilds api.
 */
package academy.truststack.app.data.remote

import android.webkit.CookieManager

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object TrustStackNetwork {
    const val DEFAULT_BASE_URL = "https://learning-portal.example/"

    private val cookies = mutableListOf<Cookie>()

    @Volatile
    @get:JvmName("currentBearerToken")
    var bearerToken: String = ""
        private set

    private val cookieJar = object : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) = storeCookies(cookies)

        override fun loadForRequest(url: HttpUrl): List<Cookie> = synchronized(cookies) {
            cookies.removeAll { it.expiresAt < System.currentTimeMillis() }
            cookies.filter { it.matches(url) }
        }
    }

    private val client: OkHttpClient = OkHttpClient.Builder()
        .cookieJar(cookieJar)
        .addInterceptor { chain ->
            val token = bearerToken
            val request = if (token.isNotBlank()) {
                chain.request().newBuilder().header("Authorization", "Bearer $token").build()
            } else {
                chain.request()
            }
            chain.proceed(request)
        }
        .build()

    var baseUrl: String = System.getProperty("truststack.api.baseUrl") ?: DEFAULT_BASE_URL
        set(value) {
            field = value
            api = build(value)
        }

    var api: TrustStackApiService = build(baseUrl)
        private set

    private fun build(url: String): TrustStackApiService = Retrofit.Builder()
        .baseUrl(url)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(TrustStackApiService::class.java)

    private fun baseHost(): String = baseUrl.toHttpUrl().host

    private fun storeCookies(newCookies: List<Cookie>) = synchronized(cookies) {
        for (cookie in newCookies) {
            cookies.removeAll { it.name == cookie.name && it.domain == cookie.domain && it.path == cookie.path }
            cookies.add(cookie)
        }
    }

    fun setBearerToken(token: String) {
        bearerToken = token
    }

    fun getBearerToken(): String? = bearerToken.ifBlank { null }

    fun clearAuth() {
        bearerToken = ""
        synchronized(cookies) { cookies.clear() }
    }

    fun getCookiesForHost(host: String = baseHost()): List<Cookie> = synchronized(cookies) {
        cookies.filter { host == it.domain || host.endsWith("." + it.domain) }
    }

    /** The cookies for [host] as one "name=value; name2=value2" header, to persist them. */
    fun exportCookieHeader(host: String = baseHost()): String =
        getCookiesForHost(host).joinToString("; ") { "${it.name}=${it.value}" }

    fun importCookieHeader(header: String, host: String = baseHost()) {
        val parsed = header.split(";").mapNotNull { part ->
            val name = part.substringBefore("=", "").trim()
            if (name.isEmpty()) return@mapNotNull null
            Cookie.Builder().name(name).value(part.substringAfter("=").trim()).hostOnlyDomain(host).path("/").build()
        }
        storeCookies(parsed)
    }

    /** Copies the jar's cookies into the WebView's CookieManager; does nothing where it is absent. */
    fun syncCookiesToWebView() {
        try {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            val scheme = baseUrl.toHttpUrl().scheme
            synchronized(cookies) { cookies.toList() }.forEach { cookie ->
                cookieManager.setCookie("$scheme://${cookie.domain}", "${cookie.name}=${cookie.value}; Path=${cookie.path}")
            }
            cookieManager.flush()
        } catch (e: Throwable) {
        }
    }
}
