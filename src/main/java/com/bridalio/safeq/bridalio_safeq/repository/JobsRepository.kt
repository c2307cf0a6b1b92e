/*
 * Calls the print server's job API with a bearer token fetched for each request; HTTP errors come
 * back inside the Response, not as exceptions.
 */
package com.bridalio.safeq.bridalio_safeq.repository

import com.bridalio.safeq.bridalio_safeq.IAppState
import com.bridalio.safeq.bridalio_safeq.UserState
import com.bridalio.safeq.bridalio_safeq.authentication.Tokens
import com.bridalio.safeq.bridalio_safeq.authentication.UserAuthenticationService
import javax.inject.Inject
import okhttp3.RequestBody
import retrofit2.Response

class JobsRepository @Inject constructor(
    private val userAuthenticationService: UserAuthenticationService,
    private val jobApi: JobApi,
    private val appState: IAppState
) {
    /**
     * getTokens is asked again for every call; nothing is cached here.
     */
    suspend fun getJobList(status: String): Response<List<Job>> =
        jobApi.getJobs(authorization(), status)

    suspend fun uploadJob(name: String, document: RequestBody): Response<Job> =
        jobApi.uploadJob(authorization(), name, document)

    /**
     * Without valid tokens the user is signed out with the error, which is thrown too.
     */
    private suspend fun authorization(): String =
        when (val tokens = userAuthenticationService.getTokens()) {
            is Tokens.Valid -> "Bearer ${tokens.accessToken}"
            is Tokens.Faulty -> {
                // The state is updated before the throw, so observers of userState see the
                // sign-out even though the caller only gets the exception.
                appState.userState.value = UserState.NotAuthenticated(tokens.error)
                throw tokens.error
            }
        }
}
