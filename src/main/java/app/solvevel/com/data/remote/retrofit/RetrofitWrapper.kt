package app.solvevel.com.data.remote.retrofit

import android.util.Log

import app.solvevel.com.common.utils.Constants
import app.solvevel.com.data.remote.remoteDtos.EncryptedResponseAdapter

import com.squareup.moshi.Moshi

import java.util.concurrent.TimeUnit

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Every request sent through this client gets the device and app identity appended as query
 * parameters, plus a fixed User-Agent header.
 */
class RetrofitWrapper (
    private var baseUrl: String?,
    private val macAddress: String? = Constants.MAC_ADDRESS,
    private val uid: String,
    private val appName: String = "live-p2",
    private val deviceType: String = Constants.DEVICE_TYPE,
    private val appVersion: String = "6.6.1",
    private val streamType: String = "live",
) : KoinComponent {


    private val dohClient: DohClient by inject()
    private val client: OkHttpClient.Builder
    private var activeCode: String? = null
    private val userAgent = "X-Plus 364";

    @Volatile
    private var retrofitInstance: Retrofit
    private var apiServicesInstance: RetrofitApiService? = null
    private var addedCode = 0
    init {
        // Initialize OkHttpClient Builder with standard configurations
        client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .dns(dohClient.safeDns)
            .writeTimeout(0, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val originalRequest: Request = chain.request()
                val originalUrl: HttpUrl = originalRequest.url

                val newUrlBuilder = originalUrl.newBuilder()
                // addQueryParameter appends rather than replaces, so a parameter already in the
                // URL appears twice. A null mac value gives a bare "mac_address" with no "=".
                newUrlBuilder.addQueryParameter("mac_address", macAddress)
                newUrlBuilder.addQueryParameter("mac", macAddress)
                newUrlBuilder.addQueryParameter("uid", uid)
                newUrlBuilder.addQueryParameter("app_name", appName)
                newUrlBuilder.addQueryParameter("device_type", deviceType)
                newUrlBuilder.addQueryParameter("type", streamType)
                newUrlBuilder.addQueryParameter("appver", appVersion)
                val newUrl: HttpUrl = newUrlBuilder.build()

                // header() replaces any User-Agent the caller set.
                val modifiedRequest: Request = originalRequest.newBuilder()
                    .url(newUrl)
                    .header("User-Agent", userAgent)
                    .build()

                chain.proceed(modifiedRequest)
            }
            .addInterceptor(LoggingInterceptor()) // Enable HTTP request/response logging
        // Must come after client is assigned, because getRetrofitInstance() builds from it.
        retrofitInstance = getRetrofitInstance() // Create Retrofit instance
        apiServicesInstance = retrofitInstance.create(RetrofitApiService::class.java)
    }

    /**
     * client.build() captures the interceptors present right now, so any interceptor added to the
     * builder later needs this to be called again. Retrofit rejects a base URL whose path doesn't
     * end in "/".
     */
    private fun getRetrofitInstance(): Retrofit {
        // Clear any existing API service instance
        apiServicesInstance = null

        val moshi = Moshi.Builder()
            .add(EncryptedResponseAdapter())
            .build()

        // Build and return the Retrofit instance
        return Retrofit.Builder()
            .client(client.build())
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
            .build()
    }

    /**
     * Updates the base URL for the Retrofit client and creates a new Retrofit instance.
     * Blank URLs are ignored.
     *
     * @param baseUrl The new base URL to update with.
     */
    fun updateBaseUrl(
        baseUrl: String
    ) {
        if (baseUrl.isBlank()) {
            // Keep the current configuration if the new base URL is blank
            return
        }

        // Validate the new base URL and update it

        val validatedUrl = validateAndReturnBaseUrl(baseUrl)
        this.baseUrl = validatedUrl
        // The code interceptor is still on the builder, so the rebuild below keeps appending
        // "code" under the new URL.
        this.activeCode?.let { startActivationCodeInterception(it) }
        // Create a new Retrofit instance with the updated URL
        retrofitInstance = getRetrofitInstance()
    }
    /**
     * Validates the base URL, returning a default URL if it does not start with "http".
     *
     * @param url The base URL to validate.
     * @return The valid base URL or a default one if invalid.
     */
    private fun validateAndReturnBaseUrl(
        url: String
    ): String {
        return if (!url.startsWith("http")) {
            "https://fallback.example"
        } else {
            url
        }
    }

    /**
     * Returns the RetrofitApiService instance.
     * If the service is not initialized, a new instance is created.
     *
     * @return An instance of RetrofitApiService.
     */
    val instance: RetrofitApiService get() {
        Log.d("hhhhhhhh","${activeCode != null}")
        // The service is cached until a rebuild clears it, so callers pick up the new base URL on
        // their next call.
        if (apiServicesInstance == null) {
            apiServicesInstance = retrofitInstance.create(RetrofitApiService::class.java)
        }
        return apiServicesInstance!!
    }
    /**
     * Adds an interceptor that appends the activation code to every request.
     * Only the first call adds the interceptor; later calls are ignored.
     *
     * @param activeCode The activation code to be added as a query parameter.
     */
    fun startActivationCodeInterception(activeCode: String) {
        Log.d("Aaaaaaa","activation code received")
        // Only the first code is kept. Later calls are ignored even when they pass a different
        // code.
        if (addedCode > 0) return
        addedCode++
        this.activeCode = activeCode
        Log.d("xxxxxx","code interceptor")
        // This runs after the identity interceptor, so "code" follows "appver" in the query.
        client.addInterceptor { chain ->
            val originalRequest = chain.request()
            val originalUrl: HttpUrl = originalRequest.url

            val newUrlBuilder = originalUrl.newBuilder()
            newUrlBuilder.addQueryParameter("code", activeCode) // Add the activation code

            val newUrl = newUrlBuilder.build()
            val modifiedRequest = originalRequest.newBuilder()
                .url(newUrl)
                .header("User-Agent", userAgent)
                .build()
            chain.proceed(modifiedRequest)
        }
            .addInterceptor(LoggingInterceptor()) // Enable HTTP request/response logging
        retrofitInstance = getRetrofitInstance() // Create Retrofit instance
        apiServicesInstance = null
    }
}
