/*
 * Retrofit interface for the backend. Except for login, a non-success status is thrown as an
 * exception rather than returned.
 */
package app.solvevel.com.data.remote.retrofit

import app.solvevel.com.data.remote.remoteDtos.EncryptedResponse
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Paths are relative to the base URL; every answer is the EncryptedResponse envelope.
 */
interface RetrofitApiService {

    /**
     * A Response, so that a refused code's error body can still be read.
     */
    @GET("api/login")
    suspend fun login(@Query("code") code: String): Response<EncryptedResponse>

    @GET("api/categories")
    suspend fun loadCategories(): EncryptedResponse

    @GET("api/channels")
    suspend fun loadLiveChannels(): EncryptedResponse

    @GET("api/settings")
    suspend fun loadSettings(): EncryptedResponse

    /**
     * An absolute address replaces the base URL; a relative one is resolved against it.
     */
    @GET
    suspend fun getAllEpgWithUrl(@Url url: String): EncryptedResponse

    @GET("api/ping")
    suspend fun loadPingList(): EncryptedResponse

    @GET("api/favorites")
    suspend fun loadFavorites(): EncryptedResponse

    /**
     * Channel and flag travel as query parameters; the POST has no body.
     */
    @POST("api/favorites")
    suspend fun updateFavorite(
        @Query("channel_id") channelId: Int,
        @Query("favorite") isFavorite: Boolean
    ): EncryptedResponse

    /**
     * The body is sent as built; the caller sets the JSON type.
     */
    @POST("api/errors")
    suspend fun uploadErrors(@Body body: RequestBody): EncryptedResponse
}
