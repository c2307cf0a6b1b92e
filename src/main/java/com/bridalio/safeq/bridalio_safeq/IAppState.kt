/*
 * Defines the app-state contract and a composition local that supplies it to composables.
 */
package com.bridalio.safeq.bridalio_safeq

import androidx.compose.runtime.compositionLocalOf
import kotlinx.coroutines.flow.MutableStateFlow

interface IAppState {
    val userState: MutableStateFlow<UserState>
}

/**
 * A composable that reads this with no provider above it throws the error below.
 */
val LocalAppState = compositionLocalOf<IAppState> {
    error("App State Context Not Found!")
}
