/*
 * Defines primary-button colors as an extension on ButtonDefaults, built from theme color
 * resources that are read during composition.
 */
package com.bridalio.safeq.bridalio_safeq.ui.theme

import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource

import com.bridalio.safeq.bridalio_safeq.R

@Composable
fun ButtonDefaults.primaryButton(): ButtonColors = buttonColors(
    backgroundColor = Color.primary,
    contentColor = colorResource(id = R.color.white),
    disabledBackgroundColor = Color.primary.copy(alpha = 0.5f),
    disabledContentColor = colorResource(id = R.color.white).copy(alpha = 0.5f)
)
