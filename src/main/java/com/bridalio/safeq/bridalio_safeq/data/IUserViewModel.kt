/*
 * Contract for the user's sign-in state: restoring it, signing in and out, and registering
 * activity callbacks with an activity.
 */
package com.bridalio.safeq.bridalio_safeq.data

import androidx.activity.ComponentActivity
import com.bridalio.safeq.bridalio_safeq.UserState
import kotlinx.coroutines.flow.MutableStateFlow

interface IUserViewModel {
    val userState: MutableStateFlow<UserState>

    fun restoreAuthState()

    fun signIn()

    fun registerAuthenticationCallbacks(activity: ComponentActivity)

    fun unregisterAuthenticationCallbacks()

    fun logOut()
}
