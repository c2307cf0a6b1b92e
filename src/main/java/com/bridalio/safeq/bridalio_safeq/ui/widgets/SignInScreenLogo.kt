/*
 * Shows the login logo slightly scaled down and turns it into a hidden tap target. Taps are
 * counted in remembered state, and every third tap calls onTripleClick. There is no time limit
 * between taps, and the ripple is switched off, so the taps give no visual feedback.
 */
package com.bridalio.safeq.bridalio_safeq.ui.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.bridalio.safeq.bridalio_safeq.R

@Composable
fun SignInScreenLogo(
    onTripleClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Remembered, so the count survives recomposition but starts again at 0 when the logo leaves
    // the composition.
    val clickCount = remember { mutableStateOf(0) }
    val interactionSource = remember { MutableInteractionSource() }
    Image(
        modifier = modifier.scale(0.95f).clickable(
            // Counts clicks modulo 3 and fires the callback on every third one
            onClick = remember(clickCount, onTripleClick) {{
                // The count cycles 0, 1, 2, 0: from a fresh start, taps one and two store 1 and 2,
                // and tap three wraps to 0 and fires the callback.
                clickCount.value = (clickCount.value + 1) % 3
                if (clickCount.value % 3 == 0) {
                    onTripleClick.invoke()
                }
            }},
            interactionSource = interactionSource,
            indication = null,
        ),
        painter = painterResource(id = R.drawable.ic_login_logo),
        contentDescription = "Product logo",
        contentScale = ContentScale.Fit
    )
}
