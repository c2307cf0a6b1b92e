/*
 * Holds the sign-in button's text as a composable lambda: the localized sign-in string in the
 * theme's h6 style.
 */
package com.bridalio.safeq.bridalio_safeq.ui.widgets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.bridalio.safeq.bridalio_safeq.R

/**
 * label is a var, so other code can assign a different composable before the button is shown.
 */
internal object SignInButtonContent {
    /**
     * Sign-in button label; the RowScope receiver fits a Button content slot.
     */
    internal var label: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.sign_in),
            style = MaterialTheme.typography.h6
        )
    }
}
