/*
 * The steps of an upload and the snapshot published at each. isFinished is true for DONE, both
 * errors and CANCELED, and false for the three steps still running.
 */
package com.bridalio.safeq.bridalio_safeq.upload.state

enum class JobProcessingState {
    PRE_PROCESSING,
    UPLOADING,
    PROCESSING_ON_SERVER,
    DONE,
    ERROR_UNSUPPORTED_FILE_TYPE,
    ERROR_UPLOADING,
    CANCELED;

    fun isFinished(): Boolean = this == DONE || this == ERROR_UNSUPPORTED_FILE_TYPE ||
        this == ERROR_UPLOADING || this == CANCELED
}

data class JobUploadProgress(
    val jobName: String?,
    val processingState: JobProcessingState,
    val uploadProgress: Int,
    val message: String?
)
