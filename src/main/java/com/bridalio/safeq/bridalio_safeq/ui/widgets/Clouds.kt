/*
 * Builds a full-screen view of a stretched background image with animated clouds over it, followed
 * by the app logo, all in a centered Column on a Surface; a preview function shows it at a fixed
 * size.
 */
package com.bridalio.safeq.bridalio_safeq.ui.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment.Companion.CenterHorizontally
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.bridalio.safeq.bridalio_safeq.R

@Composable
fun Clouds() {
    Surface(
        modifier = Modifier.fillMaxSize(),
        content = {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = CenterHorizontally,
                modifier = Modifier.fillMaxSize()
            ) {
                // FillBounds stretches the background image to the Box's size without keeping its
                // aspect ratio, and CloudsContent.animatedClouds draws inside this Box over that
                // image.
                Box(
                    Modifier.fillMaxSize()
                        .paint(painterResource(id = R.drawable.background_image),
                            contentScale = ContentScale.FillBounds)
                        .blur(radius = 2.dp)
                ) { CloudsContent.animatedClouds() }
                // The logo is loaded as an ImageBitmap rather than a painter, and its content
                // description gives screen readers a label.
                Image(
                    bitmap = ImageBitmap.imageResource(id = R.drawable.logo_circle),
                    contentDescription = "Logo of the app"
                )
            }
        }
    )
}

/**
 * Renders Clouds in the IDE preview at a fixed 312 by 655 dp, with system UI and background shown.
 */
@Preview(
    showSystemUi = true, showBackground = true, widthDp = 312, heightDp = 655
)
@Composable
fun ComposableCloudPreview() {
    Clouds()
}
