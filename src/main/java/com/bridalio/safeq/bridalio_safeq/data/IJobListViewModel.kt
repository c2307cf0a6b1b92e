/*
 * Contract for the job list screen: error and loading flags, the jobs split into waiting, printed
 * and favorite lists, and getJobs to refresh them.
 */
package com.bridalio.safeq.bridalio_safeq.data

import com.bridalio.safeq.bridalio_safeq.repository.Job
import kotlinx.coroutines.flow.StateFlow

interface IJobListViewModel {
    val hasError: StateFlow<Boolean>
    val loading: StateFlow<Boolean>
    val viewState: StateFlow<JobListViewState>

    fun getJobs()
}

/**
 * Each list defaults to empty.
 */
data class JobListViewState(
    val waiting: List<Job> = emptyList(),
    val printed: List<Job> = emptyList(),
    val favorite: List<Job> = emptyList()
) {
    /**
     * A failed list throws here, so the view model's flow fails with that error.
     */
    constructor(
        waiting: Result<List<Job>>,
        printed: Result<List<Job>>,
        favorite: Result<List<Job>>
    ) : this(waiting.getOrThrow(), printed.getOrThrow(), favorite.getOrThrow())
}
