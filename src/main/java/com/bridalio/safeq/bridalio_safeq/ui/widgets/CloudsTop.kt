/*
 * Draws three tinted cloud images near the top of the screen and slides them into resting
 * positions when the composable first appears. The screen orientation picks one of two sets of
 * offsets and scales. A remembered flag chooses between entering and resting targets, and three Dp
 * animations turn those targets into the offsets the images use. Only cloud 1's vertical offset
 * and the horizontal offsets of clouds 2 and 3 move; all other offsets and scales stay fixed.
 */
package com.bridalio.safeq.bridalio_safeq.ui.widgets

import android.content.res.Configuration
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bridalio.safeq.bridalio_safeq.R

@Composable
fun CloudsTop(
) {
    // The flag starts true, so the first composition's targets become each animation's starting
    // value. It is set false at the end of the body, which recomposes with the resting targets
    // that the animations then move toward.
    val isEntering = remember { mutableStateOf(true) }
    val configuration = LocalConfiguration.current
    val cloud_1_position_x: Dp
    val cloud_1_position_y: Dp
    val cloud_2_position_x: Dp
    val cloud_3_position_x: Dp
    val cloud_2_position_y: Dp
    val cloud_2_scale: Float
    val cloud_3_scale: Float
    val cloud_1_scale: Float
    val cloud_3_position_y: Dp
    // Portrait example: cloud 2 moves from 310dp to 280dp, 30dp left, while cloud 3 moves from
    // -120dp to -90dp, 30dp right.
    if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        cloud_1_position_x = (0).dp
        // In landscape cloud 1 eases from -300dp to -150dp, 150dp down; in portrait from -35dp to
        // -5dp, 30dp down.
        cloud_1_position_y = if (isEntering.value) (-300).dp else (-150).dp
        // In landscape, cloud 2 drifts 10dp right (100dp to 110dp) while cloud 3 moves 50dp right
        // (-80dp to -30dp).
        cloud_2_position_x = if (isEntering.value) (100).dp else (110).dp
        cloud_3_position_x = if (isEntering.value) (-80).dp else (-30).dp
        cloud_2_position_y = -280.dp
        cloud_3_position_y = -220.dp
        cloud_1_scale = 0.8f
        cloud_2_scale = 1.2f
        cloud_3_scale = 0.9f
    } else {
        cloud_1_position_x = (0).dp
        cloud_1_position_y = if (isEntering.value) (-35).dp else (-5).dp
        cloud_2_position_x = if (isEntering.value) (310).dp else (280).dp
        cloud_3_position_x = if (isEntering.value) (-120).dp else (-90).dp
        cloud_2_position_y = -190.dp
        cloud_3_position_y = -220.dp
        cloud_1_scale = 1.3f
        cloud_2_scale = 1.1f
        cloud_3_scale = 1.1f
    }
    // All three animations share this 3000 ms tween, which starts fast and slows toward the end.
    val animationSpec: AnimationSpec<Dp> = tween(
        durationMillis = 3000,
        easing = LinearOutSlowInEasing
    )
    // animateDpAsState begins at the first target it is given, so motion starts only when the
    // target changes. An orientation change while this stays composed also animates from the
    // current value to the new target.
    val cloud_1_position_y_animate = animateDpAsState(
        targetValue = cloud_1_position_y,
        animationSpec = animationSpec
    ).value
    val cloud_2_position_x_animate = animateDpAsState(
        targetValue = cloud_2_position_x,
        animationSpec = animationSpec
    ).value
    val cloud_3_position_x_animate = animateDpAsState(
        targetValue = cloud_3_position_x,
        animationSpec = animationSpec
    ).value

    // Scale is applied after the offset, about the image's centre, and does not change the space
    // the image takes in layout.
    Image(
        painter = painterResource(R.drawable.ic_amogus),
        contentDescription = "Cloud_1",
        alignment = Alignment.TopCenter,
        colorFilter = ColorFilter.tint(
            colorResource(R.color.cloud_color_3)
        ),
        modifier = Modifier
            .offset(
                x = cloud_1_position_x,
                y = cloud_1_position_y_animate
            )
            .scale(cloud_1_scale)
    )
    Image(painter = painterResource(R.drawable.ic_amogus),
        contentDescription = "Cloud_2",
        alignment = Alignment.TopEnd,
        colorFilter = ColorFilter.tint(
            colorResource(R.color.cloud_color_2)
        ),
        modifier = Modifier
            .offset(
                x = cloud_2_position_x_animate,
                y = cloud_2_position_y
            )
            .rotate(-25f)
            .scale(cloud_2_scale))
    Image(
        painter = painterResource(R.drawable.ic_cirrus),
        contentDescription = "Cloud_3",
        alignment = Alignment.TopStart,
        colorFilter = ColorFilter.tint(
            colorResource(R.color.cloud_color_1)
        ),
        modifier = Modifier
            .offset(
                cloud_3_position_x_animate,
                cloud_3_position_y
            )
            .scale(cloud_3_scale)
    )
    // Switch to the resting targets after the first composition so the clouds animate in
    isEntering.value = false
}

@Composable
@Preview(showSystemUi = true)
fun ComposablePreview() {
    // Shows the clouds in the IDE preview inside a system UI frame.
    CloudsTop()
}
