package com.bridalio.safeq.bridalio_safeq

import com.bridalio.safeq.bridalio_safeq.authentication.ActivityCallback
import com.bridalio.safeq.bridalio_safeq.authentication.Tokens
import com.bridalio.safeq.bridalio_safeq.authentication.User
import com.bridalio.safeq.bridalio_safeq.authentication.UserAuthenticationService
import com.bridalio.safeq.bridalio_safeq.repository.Job
import com.bridalio.safeq.bridalio_safeq.repository.JobApi
import com.bridalio.safeq.bridalio_safeq.repository.JobsRepository
import com.bridalio.safeq.bridalio_safeq.usecases.GetJobListUseCase
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationServiceConfiguration
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response

class GetJobListUseCaseTest {
    private class Tokened(private val tokens: Tokens) : UserAuthenticationService {
        override suspend fun fetchMetadata(issuer: String?, allowInvalidCertificates: Boolean?): AuthorizationServiceConfiguration = TODO()
        override suspend fun signInUser(authenticationCallback: ActivityCallback): User? = TODO()
        override suspend fun signOutUser(logoutCallback: ActivityCallback) = TODO()
        override suspend fun getUsername(): String? = TODO()
        override fun updateState(state: AuthState?) = TODO()
        override suspend fun getUser(): User? = TODO()
        override suspend fun getTokens(): Tokens = tokens
    }

    private class Answering(private val response: Response<List<Job>>) : JobApi {
        var authorization: String? = null
        override suspend fun getJobs(authorization: String, status: String): Response<List<Job>> {
            this.authorization = authorization
            return response
        }
        override suspend fun uploadJob(authorization: String, name: String, document: RequestBody): Response<Job> = TODO()
    }

    private fun run(response: Response<List<Job>>, tokens: Tokens = Tokens.Valid("access", "id")): Pair<List<Result<List<Job>>>, Answering> {
        val api = Answering(response)
        val appState = AppState()
        val useCase = GetJobListUseCase(JobsRepository(Tokened(tokens), api, appState))
        return runBlocking { useCase("waiting").toList() } to api
    }

    private fun error(code: Int) = Response.error<List<Job>>(code, ResponseBody.create(MediaType.parse("application/json"), "{}"))

    @Test fun successNotFoundAndFailureBranches() {
        val job = Job("1", "a.pdf", "waiting")
        val (success, api) = run(Response.success(listOf(job)))
        assertEquals(listOf(Result.success(listOf(job))), success)
        assertEquals("Bearer access", api.authorization)

        assertEquals(listOf(Result.success(emptyList<Job>())), run(error(404)).first)

        val failure = run(error(500)).first
        assertTrue(failure.single().isFailure)
    }

    @Test fun faultyTokensSignTheUserOutWithTheError() {
        val problem = IllegalStateException("no refresh token")
        val appState = AppState()
        val useCase = GetJobListUseCase(JobsRepository(Tokened(Tokens.Faulty(problem)), Answering(error(500)), appState))
        val thrown = runCatching { runBlocking { useCase("waiting").toList() } }.exceptionOrNull()
        assertEquals(problem, thrown)
        assertEquals(UserState.NotAuthenticated(problem), appState.userState.value)
    }
}
