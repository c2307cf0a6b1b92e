package com.bridalio.safeq.bridalio_safeq.repository

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The print server's API: the signed-in user's jobs by status, and uploading a new job.
 */
interface JobApi {
    @GET("jobs")
    suspend fun getJobs(
        @Header("Authorization") authorization: String,
        @Query("status") status: String
    ): Response<List<Job>>

    @POST("jobs")
    suspend fun uploadJob(
        @Header("Authorization") authorization: String,
        @Header("X-Job-Name") name: String,
        @Body document: RequestBody
    ): Response<Job>
}
