/*
 * The read-only progress flow that both the intent upload and each job-list upload item expose.
 */
package com.bridalio.safeq.bridalio_safeq.upload.state

import kotlinx.coroutines.flow.StateFlow

interface IPrintJobUploadViewModel {
    val state: StateFlow<JobUploadProgress>
}
