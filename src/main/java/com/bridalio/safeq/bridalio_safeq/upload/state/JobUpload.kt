/*
 * Runs one upload from a content URI to the jobs repository and writes each step into a
 * MutableStateFlow that the caller owns. The flow is reset, gets the file's display name, and is
 * checked for a printable MIME type. Then the whole file is read into memory on the IO dispatcher.
 * ProgressRequestBody sends those bytes in chunks and turns each chunk into a percent, which moves
 * the state through UPLOADING to PROCESSING_ON_SERVER. The server response then decides between
 * DONE and ERROR_UPLOADING.
 */
package com.bridalio.safeq.bridalio_safeq.upload.state

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.net.URLConnection
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import com.bridalio.safeq.bridalio_safeq.repository.JobsRepository

/**
 * The app's one upload path, for the job list and for files shared to the app: reads the file,
 * its name and type, sends it to the print server and reports each step in [state].
 */
suspend fun uploadDocument(
    context: Context,
    jobsRepository: JobsRepository,
    uri: Uri,
    type: String?,
    state: MutableStateFlow<JobUploadProgress>
) {
    // Resetting first means a retry starts from a clean snapshot without the old name, progress or
    // message.
    state.value = JobUploadProgress(null, JobProcessingState.PRE_PROCESSING, 0, null)
    try {
        val name = displayName(context, uri)
        state.value = state.value.copy(jobName = name)
        // Tries the resolver's type first, then the caller's hint, then a guess from the name. For
        // example, "scan.jpg" with neither of the first two gives image/jpeg.
        val mimeType = context.contentResolver.getType(uri) ?: type ?: URLConnection.guessContentTypeFromName(name)
        // Each pattern must match the whole type. So "image/.+" accepts any image subtype, while
        // "text/plain" accepts only that exact type. A type that is still null is rejected.
        if (mimeType == null || PRINTABLE_TYPES.none { Regex(it).matches(mimeType) }) {
            state.value = state.value.copy(processingState = JobProcessingState.ERROR_UNSUPPORTED_FILE_TYPE)
            return
        }
        // The whole file is held in memory, which lets ProgressRequestBody report an exact content
        // length.
        val bytes = withContext(Dispatchers.IO) {
            context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        }
        state.value = state.value.copy(processingState = JobProcessingState.UPLOADING, uploadProgress = 0)
        // At 100 percent every byte has been written, so the state moves on to waiting for the
        // server instead of staying in UPLOADING.
        val body = ProgressRequestBody(bytes, MediaType.parse(mimeType)) { percent ->
            state.value = if (percent < 100)
                state.value.copy(processingState = JobProcessingState.UPLOADING, uploadProgress = percent)
            else
                state.value.copy(processingState = JobProcessingState.PROCESSING_ON_SERVER, uploadProgress = 100)
        }
        val response = jobsRepository.uploadJob(name, body)
        state.value = state.value.copy(
            processingState = if (response.isSuccessful) JobProcessingState.DONE else JobProcessingState.ERROR_UPLOADING
        )
    } catch (cancel: CancellationException) {
        // CANCELED is recorded, and the exception is rethrown so the coroutine still finishes
        // cancelling.
        state.value = state.value.copy(processingState = JobProcessingState.CANCELED)
        throw cancel
    } catch (e: Exception) {
        // Any other exception ends as ERROR_UPLOADING and keeps the exception's message for the
        // UI.
        state.value = state.value.copy(processingState = JobProcessingState.ERROR_UPLOADING, message = e.message)
    }
}

/**
 * Prefers the provider's DISPLAY_NAME column, then the last path segment, then the whole URI
 * string. A cursor with no rows gives null and falls through to the next choice.
 */
private fun displayName(context: Context, uri: Uri): String =
    context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) cursor.getString(0) else null
    } ?: uri.lastPathSegment ?: uri.toString()

/**
 * What the print server can print: PDF, images and plain text.
 */
private val PRINTABLE_TYPES = listOf("application/pdf", "image/.+", "text/plain")

private class ProgressRequestBody(
    private val bytes: ByteArray,
    private val type: MediaType?,
    private val onProgress: (percent: Int) -> Unit
) : RequestBody() {
    override fun contentType(): MediaType? = type

    override fun contentLength(): Long = bytes.size.toLong()

    // Writes and flushes one chunk per pass and reports the percent after each. For example,
    // 20,000 bytes go out as 8192, 8192 and 3616 bytes, reporting 40, 81 and 100. An empty body
    // runs the loop once and reports 100.
    override fun writeTo(sink: BufferedSink) {
        var sent = 0
        do {
            val count = minOf(CHUNK_SIZE, bytes.size - sent)
            sink.write(bytes, sent, count)
            sink.flush()
            sent += count
            onProgress(if (bytes.isEmpty()) 100 else 100 * sent / bytes.size)
        } while (sent < bytes.size)
    }

    companion object {
        const val CHUNK_SIZE = 8 * 1024
    }
}
