/*
 * Holds a reassignable RowScope text label, so it can serve as Row or Button content.
 */
package com.bridalio.safeq.bridalio_safeq.ui.widgets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal object UploadScreenContent {
    internal var stateChangeButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Click me for state change")
    }
}
