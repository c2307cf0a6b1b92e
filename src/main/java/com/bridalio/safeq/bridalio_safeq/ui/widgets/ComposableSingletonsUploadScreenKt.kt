package com.bridalio.safeq.bridalio_safeq.ui.widgets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsUploadScreenKt {
    /**
     * Fixed, untranslated label, unlike the string-resource sign-in label.
     */
    internal var lambda_1: @Composable RowScope.() -> Unit = {
        Text("Click me for state change")
    }
}
