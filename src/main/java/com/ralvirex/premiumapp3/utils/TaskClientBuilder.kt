package com.ralvirex.premiumapp3.utils

import com.bugsee.library.BugseeInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * One shared OkHttpClient per timeout. When the system property `premiumapp3.server` is set
 * (e.g. "http://127.0.0.1:8123"), requests to hosts ending in ".example" go to that server instead. Each request is also handed to Bugsee's network recording.
 */
object TaskClientBuilder {

    /**
     * Read on every request, so setting it after the clients are built still takes effect.
     */
    const val SERVER_PROPERTY = "premiumapp3.server"

    /**
     * Each value is used for the connect, read and write timeouts alike.
     */
    enum class TIMEOUT(val seconds: Long) {
        SHORT(15), MEDIUM(30), LONG(60)
    }

    /**
     * Guarded by getClient's lock.
     */
    private val clients = HashMap<TIMEOUT, OkHttpClient>()

    private val baseClient: OkHttpClient by lazy {
        OkHttpClient.Builder().addInterceptor(Interceptor { chain ->
            val request = chain.request()
            // A value that is not an http or https URL parses to null, and the request goes out
            // unchanged.
            val server = System.getProperty(SERVER_PROPERTY)?.toHttpUrlOrNull()
            if (server == null || !request.url.host.endsWith(".example")) {
                chain.proceed(request)
            } else {
                // Only the scheme, host and port change; the path, query, headers and body are
                // kept.
                val url = request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
                chain.proceed(request.newBuilder().url(url).build())
            }
        }).addInterceptor(BugseeInterceptor()).build()
    }

    /**
     * Synchronized, so concurrent callers for one timeout share a single client.
     */
    @Synchronized
    fun getClient(timeout: TIMEOUT): OkHttpClient = clients.getOrPut(timeout) {
        // newBuilder shares the connection pool and dispatcher of the base client.
        baseClient.newBuilder()
            .connectTimeout(timeout.seconds, TimeUnit.SECONDS)
            .readTimeout(timeout.seconds, TimeUnit.SECONDS)
            .writeTimeout(timeout.seconds, TimeUnit.SECONDS)
            .build()
    }
}
