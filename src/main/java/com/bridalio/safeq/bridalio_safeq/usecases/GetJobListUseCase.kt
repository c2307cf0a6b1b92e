/*
 * Turns one repository job-list request into a cold, cancellable flow that emits a single Result
 * per collection. A successful body becomes success, and a 404 or a body-less success becomes an
 * empty list. Any other reply becomes a failure carrying the error body text.
 */
package com.bridalio.safeq.bridalio_safeq.usecases

import com.bridalio.safeq.bridalio_safeq.repository.Job
import com.bridalio.safeq.bridalio_safeq.repository.JobsRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.flow

class GetJobListUseCase @Inject constructor(
    private val jobsRepository: JobsRepository
) : UseCase<String, Flow<Result<List<Job>>>>() {
    override fun execute(parameters: String): Flow<Result<List<Job>>> =
        flow {
            val response = jobsRepository.getJobList(parameters)
            if (response.isSuccessful && response.body() != null) {
                emit(Result.success(response.body()!!))
            } else if (response.code() == 404 || response.isSuccessful) {
                // A 404 or a successful reply without a body is reported as an empty job list
                // rather than a failure.
                emit(Result.success(listOf()))
            } else if (!response.isSuccessful) {
                // The failure message is null when the response has no error body.
                emit(Result.failure(Throwable(response.errorBody()?.string())))
            }
        }.cancellable()
}
