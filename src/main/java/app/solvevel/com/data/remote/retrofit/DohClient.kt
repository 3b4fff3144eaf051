/*
 * Builds the DNS resolver and the player's HTTP data source. Streams go through OkHttp with
 * encrypted lookups and request logging.
 */
package app.solvevel.com.data.remote.retrofit

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import java.net.InetAddress
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

/**
 * Names are resolved over HTTPS first and by the system resolver when that fails.
 */
class DohClient {

    /**
     * A plain client, so the resolver's own host is found through the system DNS.
     */
    private val dnsOverHttps = DnsOverHttps.Builder()
        .client(OkHttpClient())
        .url("https://cloudflare-dns.com/dns-query".toHttpUrl())
        .build()

    val safeDns: Dns = object : Dns {
        // Any exception, such as no answer or no connection to the resolver, falls back to the
        // system. A system lookup failure is thrown to the caller.
        override fun lookup(hostname: String): List<InetAddress> = try {
            dnsOverHttps.lookup(hostname)
        } catch (e: Exception) {
            Dns.SYSTEM.lookup(hostname)
        }
    }

    /**
     * Streams load through OkHttp with [safeDns].
     */
    val okHttpDataSourceFactory: DataSource.Factory = OkHttpDataSource.Factory(
        OkHttpClient.Builder()
            .dns(safeDns)
            .addInterceptor(LoggingInterceptor())
            .build()
    ).setUserAgent("X-Plus 364")
}
