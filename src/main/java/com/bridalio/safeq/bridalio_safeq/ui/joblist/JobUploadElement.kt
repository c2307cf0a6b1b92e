/*
 * Defines a reusable remove-job-upload icon: the close drawable tinted red, with a localized
 * accessibility label.
 */
package com.bridalio.safeq.bridalio_safeq.ui.joblist

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.bridalio.safeq.bridalio_safeq.R

/**
 * It is a composable lambda value rather than a function, so it can be passed straight into
 * composable slot parameters.
 */
internal val removeJobIcon: @Composable() () -> Unit = {
      Icon(painter = painterResource(
      	id = R.drawable.ic_close,
      ),
      		contentDescription = stringResource(R.string.a11y_job_upload_remove_action),
      		tint = Color.Red,)
   }
