/*
 * A composition local that gives composables the current IUserViewModel and throws if none was
 * provided.
 */
package com.bridalio.safeq.bridalio_safeq.data

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

val localUserState: ProvidableCompositionLocal<IUserViewModel> = compositionLocalOf {
    throw IllegalStateException("User State Context Not Found!")
}
