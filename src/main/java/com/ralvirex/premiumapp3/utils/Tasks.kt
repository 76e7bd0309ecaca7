/*
 * Builds and runs HTTP requests whose JSON replies are parsed into BaseClass subtypes, using a
 * shared Gson with custom date and card-date adapters and one process-wide token. A Builder
 * collects settings; build freezes them into a Download, and execute runs that Download on the IO
 * dispatcher and passes its result to a handler. Download sleeps for any delay, runs an OkHttp
 * call synchronously and returns an instance of the requested type carrying a State, the builder
 * parameters and the cancelled flag. Deferred links the coroutine and the Download so one cancel
 * reaches both.
 */
package com.ralvirex.premiumapp3.utils

import android.graphics.Bitmap
import android.os.Build
import com.ralvirex.premiumapp3.BuildConfig
import com.ralvirex.premiumapp3.feed.BaseClass
import com.ralvirex.premiumapp3.services.CrashlyticsController
import com.ralvirex.premiumapp3.utils.TaskClientBuilder.TIMEOUT
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.ByteArrayOutputStream
import java.net.SocketTimeoutException
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.java
import kotlin.reflect.KClass
import kotlin.reflect.full.createInstance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object Tasks {

    private const val AGENT_ID = "agentId"

    private const val APP_VERSION = "appVersion"

    private const val CLIENT_APPLICATION = "clientApplication"

    private const val COMPRESS_QUALITY = 100

    private const val DEVICE_VERSION = "deviceVersion"

    private const val OS_VERSION = "osVersion"

    const val TOKEN = "token"

    private val gson: Gson

    /**
     * Shared by every Builder: build copies it into the token header, and setBody with defaults
     * copies it into the JSON body; after clearToken both skip it.
     */
    private var token: String? = null

    init {

        // Calendar and GregorianCalendar are registered separately because registerTypeAdapter
        // matches the exact type, not its subclasses.
        gson = GsonBuilder().registerTypeAdapter(Calendar::class.java, JsonCalendarSerializer()).registerTypeAdapter(GregorianCalendar::class.java, JsonCalendarSerializer()).registerTypeAdapter(Date::class.java, JsonUTCDateSerializer()).registerTypeAdapter(LocalDate::class.java, JsonLocalDateSerializer()).registerTypeAdapter(CreditCardDate::class.java, JsonCreditCardDateSerializer()).create()
    }

    fun clearToken() {

        token = null
    }

    fun getOkHttpClientBuilder(timeout: TIMEOUT): OkHttpClient {

        return TaskClientBuilder.getClient(timeout)
    }

    fun getToken(): String? {

        return token
    }

    fun hasToken(): Boolean {

        return token != null
    }

    fun setToken(token: String?) {

        Tasks.token = token
    }

    enum class Method {

        POST, GET, PUT, DELETE
    }

    enum class State {

        SUCCESS, FAILED, TIMEOUT, WORKING
    }

    abstract class BackgroundTask {

        abstract fun execute(): kotlinx.coroutines.Deferred<Unit>
    }

    class Builder {

        private var delay: Long = 0L

        private var url: String? = null

        private var headers = HashMap<String, String>()

        private val parameters = HashMap<String, Any>()

        private var retry = true

        private var method = Method.POST

        private var timeout = TIMEOUT.SHORT

        /**
         * Starts as an empty JSON body, so POST and PUT, which need a body, still work when
         * setBody is never called.
         */
        private var body = "".toRequestBody(
            "application/json".toMediaTypeOrNull()
        )

        private var query = ""

        private fun toByteArray(bitmap: Bitmap): ByteArray {

            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, COMPRESS_QUALITY, stream)
            return stream.toByteArray()
        }

        /**
         * The token header is added only when setHeaders was never given any entries, so any
         * explicit header map suppresses it.
         */
        fun <T : BaseClass> build(clazz: KClass<T>): Download<T> {

            if (headers.isEmpty()) {
                getToken()?.let { headers[TOKEN] = it }
            }
            return Download(
                clazz, "$url$query", method, body, headers, parameters, retry, timeout, delay
            )
        }

        // Runs the download on the IO dispatcher and passes the result to the handler
        inline fun <reified T : BaseClass> execute(noinline responseHandler: ((T) -> Unit)? = null): Deferred {

            // build runs on the calling thread, so the token and settings are captured now; the
            // handler later runs on an IO thread, not on the caller's thread.
            val download = build(T::class)
            return CoroutineScope(Dispatchers.IO).async<Unit> {

                val result = download.doInBackground()
                responseHandler?.invoke(result)
            }.let {

                // Cancelling the coroutine cannot stop the blocking request once it has started,
                // so the handler can still run, with the cancelled flag set on its result.
                Deferred(download, it)
            }
        }

        /**
         * The map is copied before the defaults go in, so the caller's map is left unchanged; the
         * client application, agent, device, OS and token keys overwrite caller values, while
         * appVersion is kept if the caller supplied one.
         */
        fun setBody(pair: Map<String, Any>, includeDefaults: Boolean = true): Builder {

            val jsonString: String
            val map = if (includeDefaults) {
                HashMap<String, Any>(pair).apply {

                    put(
                        CLIENT_APPLICATION, "YOUR_CLIENT_APPLICATION_ID"
                    )
                    put(AGENT_ID, "YOUR_AGENT_ID")
                    put(DEVICE_VERSION, Build.MODEL)
                    put(OS_VERSION, "ANDROID " + Build.VERSION.RELEASE)
                    if (!containsKey(APP_VERSION)) {
                        put(APP_VERSION, BuildConfig.VERSION_NAME)
                    }
                    getToken()?.let { token -> put(TOKEN, token) }
                }
            } else {
                pair
            }
            jsonString = gson.toJson(map)
            body = jsonString.toRequestBody("application/json".toMediaTypeOrNull())
            return this
        }

        fun setDelay(delay: Long): Builder {

            this.delay = delay
            return this
        }

        fun setHeaders(headers: Map<String, String>): Builder {

            this.headers.putAll(headers)
            return this
        }

        fun setMethod(method: Method): Builder {

            this.method = method
            return this
        }

        fun setParameters(parameters: Map<String, Any>): Builder {

            this.parameters.putAll(parameters)
            return this
        }

        /**
         * Each call appends a new ? and every entry joins with a leading &, so {a=1, b=2} gives
         * ?&a=1&b=2, with each value written as its toString text.
         */
        fun setQuery(pair: Map<String, Any?>): Builder {

            if (pair.isNotEmpty()) {

                query += "?"
                for (entry in pair) {
                    query = String.format("%s&%s=%s", query, entry.key, entry.value)
                }
            }
            return this
        }

        fun setRetry(retry: Boolean): Builder {

            this.retry = retry
            return this
        }

        fun setTimeout(timeout: TIMEOUT): Builder {

            this.timeout = timeout
            return this
        }

        fun setUrl(url: String): Builder {

            this.url = url
            return this
        }

        /**
         * A null bitmap leaves the previous body in place; otherwise PNG bytes replace any JSON
         * body.
         */
        fun setBody(bitmap: Bitmap?): Builder {

            if (bitmap != null) {
                body = toByteArray(bitmap).toRequestBody("image/png".toMediaTypeOrNull())
            }
            return this
        }
    }

    class Deferred(private val download: Download<*>, private val deferred: kotlinx.coroutines.Deferred<Unit>) {

        /**
         * Cancel the current task
         */
        fun cancel() {

            // The HTTP call is cancelled first because cancelling the coroutine alone does not
            // interrupt the blocking execute running inside it.
            download.cancelCall()
            deferred.cancel()
        }
    }

    // The Object is cast down to expected class before being returned to the caller
    // This is safe because the caller should have provided the type when initially
    // calling the task
    class Download<T : BaseClass>(
        private val clazz: KClass<T>,
        private val url: String,
        private val method: Method,
        private val body: RequestBody?,
        private val headers: Map<String, String>,
        private val parameters: Map<String, Any>,
        private val retry: Boolean,
        timeout: TIMEOUT,
        private val delay: Long,
    ) {

        /**
         * This stays null until sendRequest runs; a cancel that arrives before then (during the
         * delay) sets the flag, and sendRequest cancels the new call before it is sent.
         */
        @Volatile
        private var call: AtomicReference<Call>? = null

        @Volatile
        private var isCancelled = false

        private val mClient: OkHttpClient

        /**
         * Blocks whichever thread runs doInBackground; an interrupted sleep ends the wait early
         * and is otherwise ignored.
         */
        private fun applyDelay() {

            if (delay > 0) {

                // If it errors just ignore
                runCatching { Thread.sleep(delay) }
            }
        }

        /**
         * When nothing was parsed, a new instance from the no-argument constructor is returned, so
         * callers always receive a T; createInstance throws if T has no such constructor.
         */
        private fun buildEvent(result: Pair<BaseClass?, State>): T {

            return (result.first ?: clazz.createInstance()).apply {

                setState(result.second)
                setParameters(this@Download.parameters)
                setCancelled(isCancelled)
            } as T
        }

        private fun buildRequest(): Request = Request.Builder().url(url).apply {

            tag(retry)
            for (entry in headers) {

                val value = entry.value ?: continue
                addHeader(entry.key, value)
            }
            // GET needs no branch because Request.Builder uses GET by default; POST and PUT rely
            // on the body from Builder never being null.
            when (method) {

                Method.POST -> post(body!!)
                Method.PUT -> put(body!!)
                Method.DELETE -> if (body == null) delete() else delete(body)
                // Skip any other methods
                else -> {}
            }
        }.build()

        private fun sendRequest(request: Request): Pair<BaseClass?, State> {

            var baseClass: BaseClass? = null
            val state = try {

                // The reference is stored before the flag is checked, while cancelCall sets the
                // flag before reading the reference, so a racing cancel is seen by at least one
                // side.
                call = AtomicReference(mClient.newCall(request))
                if (isCancelled) call!!.get().cancel()
                // A call cancelled above makes execute throw, which lands in the Throwable branch;
                // a non-2xx response leaves baseClass null, which gives FAILED without any
                // exception.
                call!!.get().execute().use { response ->

                    if (response.isSuccessful) {
                        response.body?.use { responseBody ->

                            baseClass = gson.fromJson(responseBody.string(), clazz.java)
                        }
                    }
                }
                baseClass?.setParameters(parameters)
                // A parsed object still counts as FAILED unless its own isSuccess is true.
                if (baseClass?.isSuccess == true) State.SUCCESS else State.FAILED
            } catch (e: SocketTimeoutException) {

                State.TIMEOUT
            } catch (t: Throwable) {

                // Any other failure, such as a cancelled call or malformed JSON, is reported and
                // mapped to FAILED, so the caller sees a state rather than an exception.
                CrashlyticsController.recordException(t)
                State.FAILED
            }
            return Pair(baseClass, state)
        }

        /**
         * Cancel the current task
         */
        fun cancelCall() {

            isCancelled = true
            call?.get()?.cancel()
        }

        /**
         * Runs the request on the calling thread.
         * The caller is responsible for all threading on this.
         */
        fun doInBackground(): T {

            // Errors thrown while building the request, such as a malformed url, fall outside the
            // catch in sendRequest and propagate to the caller.
            applyDelay()
            CrashlyticsController.log("Call: $url")
            return buildEvent(sendRequest(buildRequest()))
        }

        init {

            mClient = getOkHttpClientBuilder(timeout)
        }
    }
}
