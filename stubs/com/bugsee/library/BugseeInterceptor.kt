// Part of the Bugsee stand-in (see Bugsee.kt): hands each request body of an OkHttp client to
// Bugsee, as Bugsee's build-time instrumentation of OkHttp would.
package com.bugsee.library

import com.bugsee.library.network.data.BugseeNetworkEvent
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

class BugseeInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body?.takeIf { it.contentType()?.subtype == "json" }?.let { requestBody ->
            Buffer().also { requestBody.writeTo(it) }.readUtf8()
        }
        Bugsee.onNetworkEvent(BugseeNetworkEvent(body))
        return chain.proceed(request)
    }
}
