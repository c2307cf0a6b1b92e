/*
 * A card with a message above one button, both centered. Tapping the button only calls
 * onButtonClick, so the caller decides what follows.
 */
package com.bridalio.safeq.bridalio_safeq.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bridalio.safeq.bridalio_safeq.ui.theme.primaryButton

@Composable
fun AlertWindow(message: String, buttonText: String, onButtonClick: () -> Unit) {
    Card {
        Column(modifier = Modifier.padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // The bottom padding puts 20 dp between the message and the button, inside the card's
            // own 20 dp padding.
            Text(text = message, modifier = Modifier.padding(bottom = 20.dp))
            Button(onClick = onButtonClick, colors = ButtonDefaults.primaryButton()) {
                Text(buttonText)
            }
        }
    }
}
