/*
 * Hosts the print job upload screen. Inside authenticated content, it passes the launching intent
 * to PrintJobUploadViewModel and shows UploadScreen. It closes its task when processing reaches
 * DONE or when the screen asks to exit. Authentication callbacks are registered in onCreate and
 * removed in onDestroy, so the two calls must stay paired.
 */
package com.bridalio.safeq.bridalio_safeq

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.bridalio.safeq.bridalio_safeq.data.EnvironmentViewModel
import com.bridalio.safeq.bridalio_safeq.data.UserStateViewModel
import com.bridalio.safeq.bridalio_safeq.ui.AuthenticatedContent
import com.bridalio.safeq.bridalio_safeq.ui.widgets.UploadScreen
import com.bridalio.safeq.bridalio_safeq.upload.state.JobProcessingState
import com.bridalio.safeq.bridalio_safeq.upload.state.PrintJobUploadViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class UploadActivity : Hilt_UploadActivity() {

    private val userState: UserStateViewModel by viewModels()
    private val environmentViewModel: EnvironmentViewModel by viewModels()
    private val printJobUploadViewModel: PrintJobUploadViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        userState.registerAuthenticationCallbacks(this)

        setContent {
            AuthenticatedContent(environmentViewModel, userState) {
                // Keyed on intent, so handleIntent runs once per intent rather than on every
                // recomposition.
                LaunchedEffect(intent) {
                    printJobUploadViewModel.handleIntent(intent)
                }

                val state by printJobUploadViewModel.state.collectAsState()
                // Checked on each new state; the keyed effect then exits only once.
                if (state.processingState == JobProcessingState.DONE) {
                    LaunchedEffect(intent) { exitActivity() }
                }

                UploadScreen(printJobUploadViewModel) {
                    exitActivity()
                }
            }
        }
    }

    private fun exitActivity() {
        // Finishes the activity and also removes its task from the recent tasks list.
        finishAndRemoveTask()
    }

    override fun onDestroy() {
        userState.unregisterAuthenticationCallbacks()
        super.onDestroy()
    }
}
