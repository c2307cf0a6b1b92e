/*
 * Renders the sign-in button: full width, 60 dp tall, 15 dp rounded corners and the theme's
 * primaryButton colors, with its label drawn by SignInButtonContent.label. The preview shows it
 * enabled with a no-op click handler.
 */
package com.bridalio.safeq.bridalio_safeq.ui.widgets

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bridalio.safeq.bridalio_safeq.ui.theme.primaryButton

@Composable
fun SignInButton(modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) {
    // The caller's modifier comes first, so any padding or constraints it carries wrap the
    // full-width, 60 dp sizing added here.
    Button(
        modifier = modifier.fillMaxWidth().height(60.dp),
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(15.dp),
        colors = ButtonDefaults.primaryButton()
    ) {
        // Passes the button's row scope as the receiver so the label is laid out inside the
        // button's content row.
        SignInButtonContent.label(this)
    }
}

@Composable
fun SignInButtonPreview() {
    SignInButton(onClick = {})
}
