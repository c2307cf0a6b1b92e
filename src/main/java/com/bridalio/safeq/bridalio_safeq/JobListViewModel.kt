/*
 * Loads three job lists by status ("waiting", "printed", "favorite") through GetJobListUseCase and
 * merges them into one JobListViewState, which it publishes as a state flow alongside loading and
 * error flags. Loading starts as soon as the view model is created. A failed load sets the error
 * flag and sets the shared app user state to not authenticated.
 */
package com.bridalio.safeq.bridalio_safeq

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bridalio.safeq.bridalio_safeq.data.IJobListViewModel
import com.bridalio.safeq.bridalio_safeq.data.JobListViewState
import com.bridalio.safeq.bridalio_safeq.usecases.GetJobListUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

@HiltViewModel
class JobListViewModel @Inject constructor(
    private val jobListUseCase: GetJobListUseCase,
    val appState: IAppState
) : ViewModel(), IJobListViewModel {

    override val hasError: MutableStateFlow<Boolean> = MutableStateFlow(false)
    override val loading: MutableStateFlow<Boolean> = MutableStateFlow(false)

    override val viewState: MutableStateFlow<JobListViewState> = MutableStateFlow(JobListViewState())

    init {
        getJobs()
    }

    override fun getJobs() {
        viewModelScope.launch {
            try {
                // Loading here
                loading.value = true

                // combine emits only once each of the three flows has produced a value, and again
                // whenever any of them emits, pairing it with the latest of the other two.
                val combinedFlow = combine(
                    jobListUseCase.invoke("waiting"),
                    jobListUseCase.invoke("printed"),
                    jobListUseCase.invoke("favorite")
                ) { waiting, printed, favorite ->
                    JobListViewState(waiting, printed, favorite)
                }
                    .onStart {
                        loading.value = true
                    }
                    .catch { exception ->
                        // Handle errors here
                        hasError.value = true
                        // catch handles only upstream failures and ends the flow without
                        // rethrowing, so these errors never reach the outer try.
                        appState.userState.value = UserState.NotAuthenticated(exception)
                    }
                    .onCompletion {
                        // Runs after a normal end or a caught failure, so loading is cleared
                        // either way.
                        loading.value = false
                    }

                combinedFlow.collect { state ->
                    viewState.value = state
                }

            } catch (e: Exception) {
                // Only exceptions raised outside the upstream flow, such as during collection,
                // reach here.
                System.out.print(e.message)
            }
        }
    }
}
