/*
 * Shows the print jobs in three folder tabs, with a row for each running upload above the list and
 * a button that opens the file picker. Each picked URI becomes an UploadItemViewModel in a
 * remembered state list and starts uploading in this composable's coroutine scope. When an upload
 * ends in DONE, its item leaves the list and model.getJobs reloads the jobs. The selected tab
 * picks one of viewState's three job lists. An empty list shows a folder picture and that tab's
 * message instead.
 */
package com.bridalio.safeq.bridalio_safeq.ui.joblist

import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Card
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bridalio.safeq.bridalio_safeq.R
import com.bridalio.safeq.bridalio_safeq.data.IJobListViewModel
import com.bridalio.safeq.bridalio_safeq.repository.Job
import com.bridalio.safeq.bridalio_safeq.ui.theme.JobItemBorder
import com.bridalio.safeq.bridalio_safeq.ui.theme.primary
import com.bridalio.safeq.bridalio_safeq.ui.widgets.LoadingContent
import com.bridalio.safeq.bridalio_safeq.ui.widgets.SuperiorProgressIndicator
import com.bridalio.safeq.bridalio_safeq.upload.state.JobProcessingState
import com.bridalio.safeq.bridalio_safeq.upload.state.UploadItemViewModel
import com.bridalio.safeq.bridalio_safeq.upload.state.UploadItemViewModelFactory

/**
 * The folders the screen can show. selectedTab holds one of them, and the when below maps each to
 * its list in viewState and its empty-folder text.
 */
enum class JobFolder(val index: Int) {
    WAITING(0),
    PRINTED(1),
    FAVORITE(2)
}

@Composable
fun JobListScreen(
    model: IJobListViewModel,
    filePicker: @Composable (uriHandler: (List<Uri?>) -> Unit) -> () -> Unit,
    uploadItemViewModelFactory: UploadItemViewModelFactory,
    onSettingsNavRequested: () -> Unit
) {
    // Starts on WAITING. remember keeps the tab across recompositions but not across a
    // configuration change.
    val selectedTab = remember { mutableStateOf(JobFolder.WAITING) }
    val viewState by model.viewState.collectAsState()
    val loading by model.loading.collectAsState()
    // A snapshot state list, so adding or removing an item recomposes the upload rows. Uploads run
    // in the scope from rememberCoroutineScope, which is cancelled when this screen leaves
    // composition.
    val uploads = remember { mutableStateListOf<UploadItemViewModel>() }
    val coroutineScope = rememberCoroutineScope()
    // each picked file becomes an upload item; a finished one leaves the list and the jobs reload
    val openFilePicker = filePicker { uris ->
        uris.filterNotNull().forEach { uri ->
            val item = uploadItemViewModelFactory.create(uri, coroutineScope) { done ->
                uploads.remove(done)
                // Only reached after a DONE upload, so the new job can show up in the reloaded
                // folders.
                model.getJobs()
            }
            // The item is added before upload starts, so its row appears while the item is still
            // in PRE_PROCESSING.
            uploads.add(item)
            item.upload()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.my_print_jobs)) },
                actions = {
                    IconButton(onClick = model::getJobs) {
                        Icon(painterResource(R.drawable.ic_refresh), contentDescription = "Refresh")
                    }
                    IconButton(onClick = onSettingsNavRequested) {
                        Icon(Icons.Filled.Settings, contentDescription = stringResource(R.string.a11y_settings_button))
                    }
                },
                backgroundColor = Color.primary,
                contentColor = Color.White,
                elevation = 0.dp
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = openFilePicker) {
                Icon(Icons.Filled.Add, contentDescription = "Add files")
            }
        }
    ) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // Gets the mutable state itself, so a tab click writes selectedTab and this screen
            // recomposes with the other folder.
            JobListTabBar(selectedTab)
            // Upload rows sit outside LoadingContent, so the loading flag does not decide whether
            // they are shown.
            uploads.forEach { item ->
                UploadItem(item) { uploads.remove(item) }
            }
            LoadingContent(loading) {
                // For example, on the PRINTED tab this shows viewState.printed, and
                // R.string.empty_printed when that list is empty.
                val (jobs, emptyText) = when (selectedTab.value) {
                    JobFolder.WAITING -> viewState.waiting to R.string.empty_waiting
                    JobFolder.PRINTED -> viewState.printed to R.string.empty_printed
                    JobFolder.FAVORITE -> viewState.favorite to R.string.empty_favorite
                }
                if (jobs.isEmpty()) {
                    EmptyFolder(stringResource(emptyText))
                } else {
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        items(jobs) { job -> JobItem(job) }
                    }
                }
            }
        }
    }
}

/**
 * One bordered card with the job's name. It uses the same border and padding as the upload rows,
 * so both line up.
 */
@Composable
private fun JobItem(job: Job) {
    Card(
        border = BorderStroke(1.dp, Color.JobItemBorder),
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
    ) {
        Text(text = job.name, modifier = Modifier.padding(16.dp))
    }
}

/**
 * Centres the folder picture and the message in all the space left below the tabs and upload rows.
 */
@Composable
private fun EmptyFolder(text: String) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(painterResource(R.drawable.ic_emptyfolder), contentDescription = null, modifier = Modifier.size(96.dp))
        Text(text = text, modifier = Modifier.padding(16.dp))
    }
}

/**
 * An upload in progress: its name and progress, a retry after a failure, and remove.
 */
@Composable
private fun UploadItem(item: UploadItemViewModel, onRemove: () -> Unit) {
    val state by item.state.collectAsState()
    // Only the two error states count as failed. CANCELED and DONE still take the progress branch.
    val failed = state.processingState == JobProcessingState.ERROR_UPLOADING ||
        state.processingState == JobProcessingState.ERROR_UNSUPPORTED_FILE_TYPE
    Card(
        border = BorderStroke(1.dp, Color.JobItemBorder),
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
    ) {
        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            if (failed) {
                Icon(painterResource(R.drawable.ic_error), contentDescription = null, tint = Color.Red)
            } else {
                // Gives a fraction only while UPLOADING. For example, uploadProgress 45 becomes
                // 0.45f. Every other state passes null.
                SuperiorProgressIndicator(
                    progress = if (state.processingState == JobProcessingState.UPLOADING) state.uploadProgress / 100f else null,
                    modifier = Modifier.size(24.dp)
                )
            }
            // jobName stays null until uploadDocument has read the display name, so the row first
            // shows an empty name.
            Text(
                text = stringResource(R.string.job_list_item_uploading, state.jobName ?: ""),
                modifier = Modifier.weight(1f).padding(horizontal = 8.dp)
            )
            if (failed) {
                // A retry runs uploadDocument again, which resets the item's state to
                // PRE_PROCESSING before trying again.
                IconButton(onClick = item::upload) {
                    Icon(
                        painterResource(R.drawable.ic_refresh),
                        contentDescription = stringResource(R.string.a11y_job_upload_retry_action)
                    )
                }
            }
            // Cancels the coroutine first, which marks the state CANCELED, and then drops the row
            // from the screen's list.
            IconButton(onClick = {
                item.remove()
                onRemove()
            }) {
                removeJobIcon()
            }
        }
    }
}
