/*
 * Holds one of three states: NotAuthenticated may carry the error that caused it, and
 * Authenticated carries the user.
 */
package com.bridalio.safeq.bridalio_safeq

import com.bridalio.safeq.bridalio_safeq.authentication.User

/**
 * Authentication state of the current user.
 */
sealed class UserState {
    object Loading : UserState()
    data class NotAuthenticated(val error: Throwable? = null) : UserState()
    data class Authenticated(val user: User) : UserState()
}
