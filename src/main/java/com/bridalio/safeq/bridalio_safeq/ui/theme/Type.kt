/*
 * Material typography at its defaults, with 4 dp rounded corners for small and medium shapes and
 * square corners for large ones.
 */
package com.bridalio.safeq.bridalio_safeq.ui.theme

import androidx.compose.material.Shapes
import androidx.compose.material.Typography
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

val Typography = Typography()

val Shapes = Shapes(
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(4.dp),
    large = RoundedCornerShape(0.dp)
)
