/*
 * Shows a centered circular progress indicator in place of the content while loading is true, and
 * renders the content directly otherwise.
 */
package com.bridalio.safeq.bridalio_safeq.ui.widgets

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun LoadingContent(
    loading: Boolean,
    content: @Composable () -> Unit
) {
    // While loading, content is not composed at all, so any state it remembers is dropped and
    // starts fresh when loading ends.
    if (loading) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .wrapContentSize(Alignment.Center)
        ) {
            CircularProgressIndicator()
        }
    } else {
        content()
    }
}
