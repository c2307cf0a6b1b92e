/*
 * Replaces the offline-session-not-found error with a localized credentials-expired Error; it must
 * be composable because stringResource needs composition. Other throwables, including those with a
 * null message, return unchanged.
 */
package com.bridalio.safeq.bridalio_safeq.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.bridalio.safeq.bridalio_safeq.R

@Composable
fun Throwable.friendlify(): Throwable =
    if (message?.contains("Offline user session not found") == true)
        Error(stringResource(R.string.credentials_expired_message))
    else
        this
