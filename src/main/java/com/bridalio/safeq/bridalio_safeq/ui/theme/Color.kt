/*
 * Declares fixed palette constants for the Material theme, plus composable getters on Color's
 * companion that read app color resources and so work only inside composition.
 */
package com.bridalio.safeq.bridalio_safeq.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource

import com.bridalio.safeq.bridalio_safeq.R

val Purple200 = Color(0xFFBB86FC)
val Purple500 = Color(0xFF6200EE)
val Purple700 = Color(0xFF3700B3)
val Teal200 = Color(0xFF03DAC5)

val Color.Companion.primary: Color
    @Composable
    get() = colorResource(id = R.color.primary)

val Color.Companion.Accent: Color
    @Composable
    get() = colorResource(id = R.color.accent)

val Color.Companion.JobItemBorder: Color
    @Composable
    get() = colorResource(id = R.color.job_item_border)

val Color.Companion.background : Color
    @Composable
    get() = colorResource(id = R.color.background)

/**
 * Unlike the other getters, this reads no resource and returns the built-in Color.Red constant.
 */
val Color.Companion.Error: Color
    @Composable
    get() = Red
