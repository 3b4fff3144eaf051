/*
 * Rewrites and logs each request. The property is read on every call, so setting or clearing it
 * applies to the next request.
 */
package app.solvevel.com.data.remote.retrofit

import android.util.Log
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each call. When the system property `xplus.backend` holds a URL, requests to hosts ending
 * in ".example" go to that scheme, host and port instead, keeping path and query.
 */
class LoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val backend = System.getProperty("xplus.backend")?.toHttpUrlOrNull()
        // Example: with the property set to an http URL on port 8080, a call to an https host
        // ending in .example for /api/ping?x=1 goes out as http to that host and port, still with
        // /api/ping?x=1.
        if (backend != null && request.url.host.endsWith(".example")) {
            val url = request.url.newBuilder()
                .scheme(backend.scheme)
                .host(backend.host)
                .port(backend.port)
                .build()
            request = request.newBuilder().url(url).build()
        }
        Log.d("LoggingInterceptor", "--> ${request.method} ${request.url}")
        val response = chain.proceed(request)
        Log.d("LoggingInterceptor", "<-- ${response.code} ${request.url}")
        return response
    }
}
