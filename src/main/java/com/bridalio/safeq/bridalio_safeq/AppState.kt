/*
 * Default app state in which the user starts as not authenticated, exposed as a mutable flow.
 */
package com.bridalio.safeq.bridalio_safeq

import kotlinx.coroutines.flow.MutableStateFlow

data class AppState(
    override val userState: MutableStateFlow<UserState> = MutableStateFlow(UserState.NotAuthenticated())
) : IAppState
