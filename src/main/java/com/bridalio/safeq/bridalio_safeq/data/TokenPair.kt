/*
 * Holds an access token and an ID token, either of which may be absent.
 */
package com.bridalio.safeq.bridalio_safeq.data

data class TokenPair(
    val accessToken: String? = null,
    val idToken: String? = null
)
