/*
 * Shows the settings page: a top bar with a back button, then the user's display name, a
 * full-width log-out button and a link to the acknowledgements. Every action is passed up through
 * a callback, and the screen holds no state.
 */
package com.bridalio.safeq.bridalio_safeq.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.bridalio.safeq.bridalio_safeq.R
import com.bridalio.safeq.bridalio_safeq.ui.theme.primary
import com.bridalio.safeq.bridalio_safeq.ui.theme.primaryButton

@Composable
fun SettingsScreen(
    userDisplayName: String,
    onLogOut: () -> Unit,
    onBackPressed: () -> Unit,
    onAttributionsNavRequested: () -> Unit
) {
    // Scaffold's padding values are applied before the 25 dp inset, so the column starts below the
    // top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings)) },
                navigationIcon = {
                    IconButton(onClick = onBackPressed) {
                        // The description lets screen readers announce the back action.
                        Icon(
                            imageVector = Icons.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.a11y_backToJobList)
                        )
                    }
                },
                backgroundColor = Color.primary,
                contentColor = Color.White,
                elevation = 0.dp
            )
        }
    ) { paddingValues ->
        Column(modifier = Modifier.fillMaxWidth().padding(paddingValues).padding(25.dp)) {
            Text(text = userDisplayName, style = MaterialTheme.typography.h6)
            // Read here because stringResource is composable and cannot be called inside the
            // semantics block below.
            val logOutDescription = stringResource(R.string.cd_logout_button)
            // Fills the width with 20 dp above and below, and carries its own content description
            // for screen readers.
            Button(
                onClick = onLogOut,
                colors = ButtonDefaults.primaryButton(),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 20.dp)
                    .semantics { contentDescription = logOutDescription }
            ) {
                Text(stringResource(R.string.log_out))
            }
            // Only calls onAttributionsNavRequested; navigation is up to the caller.
            TextButton(onClick = onAttributionsNavRequested) {
                Text(stringResource(R.string.acknowledgements))
            }
        }
    }
}
