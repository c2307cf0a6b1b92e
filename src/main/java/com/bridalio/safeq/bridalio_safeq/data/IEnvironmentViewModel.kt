/*
 * Contract for loading, listing, saving and selecting sign-in environments and for the developer
 * mode switch, plus the composition local that hands it to the UI.
 */
package com.bridalio.safeq.bridalio_safeq.data

import androidx.compose.runtime.compositionLocalOf
import androidx.lifecycle.LiveData
import com.bridalio.safeq.bridalio_safeq.configuration.Environment
import kotlinx.coroutines.flow.StateFlow

interface IEnvironmentViewModel {
    val loading: StateFlow<Boolean>
    val availableEnvironments: StateFlow<List<Environment>>
    val selectedAlternativeEnvironment: LiveData<Environment?>

    fun loadEnvironment()

    fun saveCloudEnvironment(environment: Environment)

    fun saveAlternativeEnvironment(environment: Environment)

    fun selectEnvironment(environment: Environment)

    fun createDefaultEnvironment(): Environment

    fun isDeveloperModeEnabled(): Boolean

    fun setDeveloperModeEnabled(enabled: Boolean)
}

/**
 * There is no default: reading this without a provider fails through error() with an
 * IllegalStateException.
 */
val localAppEnvironmentState = compositionLocalOf<IEnvironmentViewModel> {
    error("Environment State Context Not Found!")
}
