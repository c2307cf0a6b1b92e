package com.bridalio.safeq.bridalio_safeq.data

import com.bridalio.safeq.bridalio_safeq.configuration.Environment
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The environment that sign-in and the job list use, shared by the whole app.
 */
interface IEnvironmentState {
    val selectedEnvironment: MutableStateFlow<Environment?>
}

class EnvironmentState @Inject constructor() : IEnvironmentState {
    override val selectedEnvironment: MutableStateFlow<Environment?> = MutableStateFlow(null)
}
