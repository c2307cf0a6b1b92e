/*
 * Lays out a title, a tappable row per environment with a divider after each, and a centered
 * Cancel button. Choosing a row or Cancel only calls the matching callback.
 */
package com.bridalio.safeq.bridalio_safeq.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bridalio.safeq.bridalio_safeq.R
import com.bridalio.safeq.bridalio_safeq.configuration.Environment

/**
 * The region sheet: one row per environment, then Cancel.
 */
@Composable
fun SelectRegionMenu(
    environments: List<Environment>,
    setRegion: (Environment) -> Unit,
    onCancel: () -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp)) {
        Text(
            text = stringResource(R.string.select_environment),
            style = MaterialTheme.typography.h6,
            modifier = Modifier.padding(horizontal = 25.dp, vertical = 10.dp)
        )
        // clickable comes before padding, so the 25 by 14 dp padding is part of each row's touch
        // area. An empty list leaves just the title and Cancel.
        environments.forEach { environment ->
            Text(
                text = environment.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { setRegion(environment) }
                    .padding(horizontal = 25.dp, vertical = 14.dp)
            )
            // Drawn after every row, the last one included, which separates the list from Cancel.
            Divider()
        }
        TextButton(onClick = onCancel, modifier = Modifier.align(Alignment.CenterHorizontally)) {
            Text(stringResource(R.string.cancel))
        }
    }
}
