/*
 * Builds the job list's per-file upload items. Each item has its own progress flow, a coroutine
 * scope owned by the caller, and a completion callback. upload runs uploadDocument in that scope
 * without a type hint and calls onDone only when the result is DONE. Errors and cancellations
 * leave the item in place for the UI to retry or remove. remove cancels the stored coroutine Job.
 */
package com.bridalio.safeq.bridalio_safeq.upload.state

import android.content.Context
import android.net.Uri
import com.bridalio.safeq.bridalio_safeq.repository.JobsRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Makes one upload item for each file picked in the job list.
 */
class UploadItemViewModelFactory @Inject constructor(
    @ApplicationContext private val context: Context,
    private val jobsRepository: Provider<JobsRepository>
) {
    fun create(uri: Uri, scope: CoroutineScope, onDone: (UploadItemViewModel) -> Unit) =
        UploadItemViewModel(context, jobsRepository.get(), uri, scope, onDone)
}

class UploadItemViewModel(
    private val context: Context,
    private val jobsRepository: JobsRepository,
    private val uri: Uri,
    private val scope: CoroutineScope,
    private val onDone: (UploadItemViewModel) -> Unit
) : IPrintJobUploadViewModel {
    override val state = MutableStateFlow(JobUploadProgress(null, JobProcessingState.PRE_PROCESSING, 0, null))
    private var upload: Job? = null

    fun upload() {
        upload = scope.launch {
            uploadDocument(context, jobsRepository, uri, null, state)
            // Passes the item itself so the caller can find this item and take it out of its list.
            if (state.value.processingState == JobProcessingState.DONE) onDone(this@UploadItemViewModel)
        }
    }

    fun remove() {
        upload?.cancel()
    }
}
