/*
 * Uploads the file shared by an ACTION_SEND intent and keeps the progress in a flow scoped to the
 * ViewModel. handleIntent takes the EXTRA_STREAM URI. When the action is not SEND or no URI is
 * present, it records an error with a localized message. Otherwise it launches uploadDocument in
 * viewModelScope, passing the intent's type as a fallback MIME type. The repository Provider is
 * resolved only when an upload actually starts.
 */
package com.bridalio.safeq.bridalio_safeq.upload.state

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.IntentCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bridalio.safeq.bridalio_safeq.R
import com.bridalio.safeq.bridalio_safeq.repository.JobsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Uploads the file of a SEND intent shared to the app.
 */
@HiltViewModel
class PrintJobUploadViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val jobsRepository: Provider<JobsRepository>
) : ViewModel(), IPrintJobUploadViewModel {
    override val state = MutableStateFlow(JobUploadProgress(null, JobProcessingState.PRE_PROCESSING, 0, null))

    fun handleIntent(intent: Intent) {
        val uri = if (intent.action == Intent.ACTION_SEND)
            IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
        else
            null
        // Reuses ERROR_UPLOADING for a bad intent, so only the message tells it apart from a
        // failed transfer.
        if (uri == null) {
            state.value = state.value.copy(
                processingState = JobProcessingState.ERROR_UPLOADING,
                message = context.getString(R.string.invalid_send_intent)
            )
            return
        }
        // viewModelScope is cancelled when the ViewModel is cleared, which ends a running upload
        // as CANCELED.
        viewModelScope.launch {
            uploadDocument(context, jobsRepository.get(), uri, intent.type, state)
        }
    }
}
