/*
 * Draws a Material circular progress indicator that is determinate when progress is given and
 * spins indeterminately when it is null. Both branches get the same color and stroke width and the
 * test tag "ProgressIndicator", so tests find it either way.
 */
package com.bridalio.safeq.bridalio_safeq.ui.widgets

import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProgressIndicatorDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp

@Composable
fun SuperiorProgressIndicator(
    progress: Float?,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colors.primary,
    strokeWidth: Dp = ProgressIndicatorDefaults.StrokeWidth,
) {
    // Null selects the indeterminate overload, while a value such as 0.5f draws a half-filled arc.
    if (progress != null)
        CircularProgressIndicator(
            progress = progress,
            modifier = modifier.testTag("ProgressIndicator"),
            color = color,
            strokeWidth = strokeWidth
        )
    else
        CircularProgressIndicator(
            modifier = modifier.testTag("ProgressIndicator"),
            color = color,
            strokeWidth = strokeWidth
        )
}
