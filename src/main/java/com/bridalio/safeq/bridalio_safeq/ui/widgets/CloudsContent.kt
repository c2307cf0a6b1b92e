/*
 * Draws three tinted cloud images that slide once from entry positions to resting positions when
 * first shown. The lambda first composes with isEntering true, so each animateDpAsState starts at
 * its entry target. The last line then sets isEntering to false, which recomposes with the resting
 * targets and runs a 3-second LinearOutSlowInEasing tween. Orientation selects separate targets,
 * fixed offsets and scales, so landscape and portrait place the clouds differently.
 */
package com.bridalio.safeq.bridalio_safeq.ui.widgets

import android.content.res.Configuration
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.bridalio.safeq.bridalio_safeq.R

/**
 * Holds the cloud composable as a reassignable property rather than a function, so callers invoke
 * CloudsContent.animatedClouds().
 */
internal object CloudsContent {
    /**
     * Worked targets, entry to rest: portrait cirrus x goes 170 to 140 dp, stratus x -100 to -70
     * dp and amogus y 55 to 25 dp; landscape cirrus x goes 300 to -20 dp, stratus x -700 to -320
     * dp and amogus y 400 to 200 dp. So portrait moves each cloud 30 dp, while landscape moves
     * them 200 to 380 dp. Each image animates on one axis only, and its other offset and its scale
     * depend only on orientation. If orientation changes after entry, the targets switch to the
     * other orientation's resting values and animate there.
     */
    internal var animatedClouds: @Composable () -> Unit = {
        // True only for the first composition, so the clouds animate from their start positions
        var isEntering by remember { mutableStateOf(true) }
        val orientation = LocalConfiguration.current.orientation
        val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE

        val cirrusEndValue = if (isEntering) 170.dp else 140.dp
        val stratusEndValue = if (isEntering) (-100).dp else (-70).dp
        val amogusEndValue = if (isEntering) 55.dp else 25.dp

        val cirrusOffsetX by animateDpAsState(
            targetValue = if (isLandscape) (if (isEntering) 300.dp else (-20).dp) else cirrusEndValue,
            animationSpec = tween(
                durationMillis = 3_000,
                easing = LinearOutSlowInEasing
            )
        )

        val stratusOffsetX by animateDpAsState(
            targetValue = if (isLandscape) (if (isEntering) (-700).dp else (-320).dp) else stratusEndValue,
            animationSpec = tween(
                durationMillis = 3_000,
                easing = LinearOutSlowInEasing
            )
        )

        val amogusOffsetY by animateDpAsState(
            targetValue = if (isLandscape) (if (isEntering) 400.dp else 200.dp) else amogusEndValue,
            animationSpec = tween(
                durationMillis = 3_000,
                easing = LinearOutSlowInEasing
            )
        )

        Image(
            painter = painterResource(id = R.drawable.ic_cirrus),
            contentDescription = "Cirrus",
            modifier = Modifier
                .offset(x = cirrusOffsetX, y = if(isLandscape) 100.dp else 25.dp)
                .scale(if(isLandscape) 0.8f else 1.3f),
            alignment = Alignment.BottomEnd,
            colorFilter = ColorFilter.tint(color = colorResource(R.color.cloud_color_1))
        )
        Image(
            painter = painterResource(id = R.drawable.ic_stratus),
            contentDescription = "Stratus",
            modifier = Modifier
                .offset(x = stratusOffsetX, y = if(isLandscape) 120.dp else (-10).dp)
                .scale(if(isLandscape) 1.2f else 1.3f),
            alignment = Alignment.BottomEnd,
            colorFilter = ColorFilter.tint(color = colorResource(R.color.cloud_color_2))
        )
        Image(
            painter = painterResource(id = R.drawable.ic_amogus),
            contentDescription = "Amogus",
            modifier = Modifier
                .offset(x = if(isLandscape) (-20).dp else 140.dp, y = amogusOffsetY)
                .scale(if(isLandscape) 0.9f else 1.3f),
            alignment = Alignment.BottomEnd,
            colorFilter = ColorFilter.tint(color = colorResource(R.color.cloud_color_3))
        )

        isEntering = false
    }
}
