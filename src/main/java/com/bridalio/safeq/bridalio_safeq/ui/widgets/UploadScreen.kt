/*
 * Renders the upload screen for a print job from a JobUploadProgress snapshot. UploadScreen
 * collects the view model's state and hands each value to UploadComponent, which picks a status
 * text, feeds it to a fading message list, shows a spinner or a checkmark, and overlays a cancel
 * link. The status text comes from getUploadStatusMessage unless the job is finished and carries
 * its own non-blank message. TextScrollView appends each new text to a list seeded with blank rows
 * and scrolls it, so older texts move up and fade out. A preview drives UploadComponent with
 * random states.
 */
package com.bridalio.safeq.bridalio_safeq.ui.widgets

import android.content.res.Configuration
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.graphics.res.animatedVectorResource
import androidx.compose.animation.graphics.res.rememberAnimatedVectorPainter
import androidx.compose.animation.graphics.vector.AnimatedImageVector
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalio.safeq.bridalio_safeq.R
import com.bridalio.safeq.bridalio_safeq.ui.theme.primary
import com.bridalio.safeq.bridalio_safeq.upload.state.IPrintJobUploadViewModel
import com.bridalio.safeq.bridalio_safeq.upload.state.JobProcessingState
import com.bridalio.safeq.bridalio_safeq.upload.state.JobUploadProgress
import kotlinx.coroutines.launch

@Composable
fun UploadScreen(
    printJobUploadViewModel: IPrintJobUploadViewModel,
    onCancel: () -> Unit
) {
    // collectAsState recomposes this screen each time the view model emits, so UploadComponent
    // always gets the latest progress as a plain value.
    val uploadProgress = printJobUploadViewModel.state.collectAsState()
    UploadComponent(
        progress = uploadProgress.value,
        onCancel = onCancel
    )
}

@Composable
private fun UploadComponent(progress: JobUploadProgress, onCancel: () -> Unit) {
    // The destructuring follows the component order of JobUploadProgress. The first component is
    // skipped, then come the processing state, the percentage and the optional message, the same
    // order the preview passes to the constructor.
    val (_, state, uploadProgress, message) = progress
    var statusMessage = getUploadStatusMessage(processingState = state)
    // a finished job shows its own message when it has one
    if (state.isFinished() && !message.isNullOrBlank()) {
        statusMessage = message
    }
    val configuration = LocalConfiguration.current
    Surface(
        modifier = Modifier
            .fillMaxSize()) {
        CloudsTop()
        Column(modifier = Modifier.fillMaxSize()) {
            // The top gap is 40dp in landscape and 240dp otherwise, so the message list and
            // indicator still fit on the shorter screen.
            Spacer(Modifier.height(if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 40.dp else 240.dp))

            // scrolling text view that fades texts
            TextScrollView(statusMessage)

            // below the text there is a progress circle and a check image
            JobUploadProgressIndicator(state = state, uploadProgress = uploadProgress)
        }
        // CancelButton is composed after the Column, so it is drawn over it and fills the whole
        // surface.
        CancelButton(onCancel)
    }
}

@Composable
private fun JobUploadProgressIndicator(
    state: JobProcessingState,
    uploadProgress: Int
) {
    // The spinner box is composed only while the job is unfinished. The checkmark box below is
    // always composed with the same size and centering, so both occupy the same spot.
    if (!state.isFinished()) {
        // progress indicator while the job is not finished
        Box(
            Modifier
                .fillMaxSize()
                .padding(bottom = 35.dp),
            contentAlignment = Alignment.Center
        ) {
            // Only during UPLOADING is the percentage known. The text shows it, and the indicator
            // is determinate: uploadProgress / 100f maps 0..100 to 0..1, so 42 gives 0.42. Every
            // other unfinished state gets the indeterminate spinner.
            if (state == JobProcessingState.UPLOADING) {
                Text(
                    text = stringResource(R.string.upload_progress, uploadProgress),
                    color = Color.primary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium
                )
                CircularProgressIndicator(
                    progress = uploadProgress / 100f,
                    modifier = Modifier
                        .size(75.dp)
                        .testTag("circular_progress"),
                    color = colorResource(R.color.primary),
                    strokeWidth = 2.dp
                )
            } else {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(75.dp)
                        .testTag("circular_progress"),
                    color = colorResource(R.color.primary),
                    strokeWidth = 2.dp
                )
            }
        }
    }

    // Animated checkmark that plays once the job is finished
    val image = AnimatedImageVector.animatedVectorResource(R.drawable.upload_checkmark_animation)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = 35.dp),
        contentAlignment = Alignment.Center
    ) {
        // atEnd follows isFinished(). While it is false the painter holds the animation's start,
        // and when it turns true the checkmark animation plays toward its end.
        val painter = rememberAnimatedVectorPainter(image, state.isFinished())
        Icon(
            painter = painter,
            contentDescription = stringResource(R.string.job_submitted),
            modifier = Modifier.size(50.dp),
            tint = Color.primary
        )
    }
}

@Composable
fun TextScrollView(
    message: String
) {
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // The two blank seed entries give the list rows above the first real message. Entries are only
    // ever added, so the list grows by one for each new text.
    val messagesList = remember { mutableStateListOf("", "") }

    // Keyed on message, the effect runs only when the text changes, so the same text arriving
    // twice in a row adds no row.
    LaunchedEffect(message) {
        messagesList.add(message)

        // smooth scroll by the size of the last visible item times the number of messages
        scope.launch {
            // The distance is the last visible row's height times the item count. Rows of 60px
            // with 5 items ask for 300px, more than is needed. The list consumes only what it can
            // scroll, so it ends at the bottom. With no visible item the size is 0 and nothing
            // scrolls.
            val itemSize = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.size ?: 0
            listState.animateScrollBy(
                (itemSize * listState.layoutInfo.totalItemsCount).toFloat(),
                tween(
                    durationMillis = 1000,
                    delayMillis = 0,
                    easing = FastOutSlowInEasing
                )
            )
        }
    }

    // User scrolling is off, so only the effect above moves the list. The fixed 150dp height is
    // the viewport the row opacity is measured against.
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .height(150.dp),
        state = listState,
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally,
        userScrollEnabled = false
    ) {
        items(
            count = messagesList.size,
            key = null
        ) { index ->
            val message = messagesList[index]

            // derivedStateOf reads the layout info, so opacity is recomputed on every scroll but
            // the row recomposes only when the value changes. The remembered block captures index.
            // This is stable because rows are only appended and key is null.
            val opacity by remember {
                derivedStateOf {
                    // items fade out the closer they get to the top of the list
                    val layoutInfo = listState.layoutInfo
                    val itemInfo = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
                    val viewportHeight = layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset
                    // Opacity is the row's offset divided by the viewport height, clamped to 0..1.
                    // An offset of 75 in a 150px viewport gives 0.5, and a row at the top gives 0.
                    // Rows not among the visible items, or a zero-height viewport, stay fully
                    // opaque.
                    if (itemInfo == null || viewportHeight <= 0) {
                        1f
                    } else {
                        (itemInfo.offset.toFloat() / viewportHeight).coerceIn(0f, 1f)
                    }
                }
            }

            Box(contentAlignment = Alignment.Center) {
                Text(
                    text = message,
                    modifier = Modifier
                        .padding(top = 20.dp)
                        .alpha(opacity),
                    color = Color.primary,
                    fontSize = 18.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

@Composable
fun CancelButton(onClick: () -> Unit) {
    Box(
        Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The text's own align(BottomCenter) overrides the Box's TopStart, so the link sits
        // centered at the bottom. Only the text itself is clickable.
        Text(
            text = stringResource(R.string.cancel),
            modifier = Modifier
                .padding(bottom = 20.dp)
                .align(Alignment.BottomCenter)
                .clickable(
                    onClick = onClick
                ),
            color = colorResource(id = R.color.function),
            fontSize = 13.sp,
            fontStyle = FontStyle.Normal
        )
    }
}

@Composable
fun getUploadStatusMessage(processingState: JobProcessingState): String {
    // As an expression, this when must cover every JobProcessingState, so adding a state fails to
    // compile until it gets a string here.
    return when (processingState) {
        JobProcessingState.PRE_PROCESSING -> stringResource(R.string.job_upload_state_preprocessing)
        JobProcessingState.UPLOADING -> stringResource(R.string.job_upload_state_uploading)
        JobProcessingState.PROCESSING_ON_SERVER ->
            stringResource(R.string.job_upload_state_processing_on_server)
        JobProcessingState.ERROR_UNSUPPORTED_FILE_TYPE -> stringResource(R.string.unsupported_file_type)
        JobProcessingState.ERROR_UPLOADING -> stringResource(R.string.job_upload_state_error)
        JobProcessingState.DONE -> stringResource(R.string.job_upload_state_done)
        JobProcessingState.CANCELED -> stringResource(R.string.job_upload_state_canceled)
    }
}

@Preview(
    showSystemUi =  true
)
@Composable
fun ComposableUploadPreview() {
    Column {
        // The preview starts in PRE_PROCESSING at 0% with no message, so finished states always
        // show their mapped strings.
        val state = remember { mutableStateOf(JobUploadProgress(null, JobProcessingState.PRE_PROCESSING, 0,  null)) }
        // Each click picks a random state. Only when that state is UPLOADING does it also pick a
        // random percentage from 0 to 100 inclusive, so other states keep the previous percentage.
        Button(
            onClick = {
                state.value = state.value.copy(processingState = JobProcessingState.values().random())
                if (state.value.processingState == JobProcessingState.UPLOADING) {
                    state.value =  state.value.copy(uploadProgress = (0..100).random())
                }
            }) {
            Text(text = "generate process state")
        }

        UploadComponent(progress = state.value, onCancel = {})
    }
}
