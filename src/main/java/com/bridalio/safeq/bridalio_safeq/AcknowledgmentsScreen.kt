/*
 * Shows a screen that lists the app's third-party libraries under a top bar with a back button.
 * AboutLibrariesScreen hands the caller's back callback to a private Scaffold. The scaffold's top
 * bar holds the title and a back icon that runs that callback. Its body is a column that applies
 * the scaffold padding and hosts the aboutlibraries LibrariesContainer, drawn on the theme
 * background. The preview passes an empty callback, so tapping back in it does nothing.
 */
package com.bridalio.safeq.bridalio_safeq

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.mikepenz.aboutlibraries.ui.compose.LibrariesContainer
import com.bridalio.safeq.bridalio_safeq.ui.theme.background
import com.bridalio.safeq.bridalio_safeq.ui.theme.primary

/**
 * Public entry point that only forwards the callback, so callers never touch the scaffold layout.
 */
@Composable
fun AboutLibrariesScreen(onBackButtonClicked: () -> Unit) {
    AboutLibrariesComponent(onBackButtonClicked)
}

@Composable
private fun AboutLibrariesComponent(onBackButtonClicked: () -> Unit) {
    // Scaffold gives the content lambda padding that reserves the top bar's space. The column
    // applies it so the list does not start underneath the bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        "Aknowledgements"
                    )
                },
                navigationIcon = { // left side
                    IconButton(
                        onClick = onBackButtonClicked,
                        modifier = Modifier.testTag("Back to Settings")
                    ) {
                        // The icon has no click handler of its own; taps go to the enclosing
                        // IconButton, which carries the test tag that UI tests use to find it.
                        Icon(
                            imageVector = Icons.Filled.ArrowBack,
                            contentDescription = "Go back to Settings"
                        )
                    }
                },
                backgroundColor = Color.primary,
                elevation = 0.dp
            )
        },
        content = { paddingValues ->
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(paddingValues)
            ) {
                // The list is wrapped in a full-width column so the scaffold padding sits outside
                // the list's own background.
                AboutLibraries()
            }
        }
    )
}

/**
 * Public, so the list can be placed without the top bar.
 */
@Composable
fun AboutLibraries() {
    // LibrariesContainer builds the list itself; fillMaxSize lets it use all the space the column
    // leaves.
    LibrariesContainer(
        modifier = Modifier
            .background(Color.background)
            .fillMaxSize()
    )
}

@Preview
@Composable
fun AboutLibrariesPreview() {
    // The empty lambda satisfies the required callback, so the preview can render.
    AboutLibrariesScreen({})
}
