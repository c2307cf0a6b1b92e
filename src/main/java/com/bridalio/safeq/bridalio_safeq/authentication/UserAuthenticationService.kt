/*
 * Contract for OpenID Connect sign-in: fetching provider metadata, signing in and out through an
 * ActivityCallback, keeping the AppAuth state, and reading the user, username and tokens.
 */
package com.bridalio.safeq.bridalio_safeq.authentication

import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationServiceConfiguration

interface UserAuthenticationService {
    suspend fun fetchMetadata(
        issuer: String? = null,
        allowInvalidCertificates: Boolean? = null
    ): AuthorizationServiceConfiguration

    suspend fun signInUser(authenticationCallback: ActivityCallback): User?

    suspend fun signOutUser(logoutCallback: ActivityCallback)

    suspend fun getUsername(): String?

    fun updateState(state: AuthState?)

    suspend fun getUser(): User?

    suspend fun getTokens(): Tokens
}
