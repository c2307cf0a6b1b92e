/*
 * Token outcomes: Valid holds the access token and an optional ID token, Faulty holds the error.
 * Both exceptions build their message from title and body, so title Login and body expired read
 * Login: expired.
 */
package com.bridalio.safeq.bridalio_safeq.authentication

sealed class Tokens {
    data class Valid(val accessToken: String, val idToken: String?) : Tokens()
    data class Faulty(val error: Throwable) : Tokens()
}

class ServerCommunicationException(val title: String, val body: String, cause: Throwable? = null) :
    Exception("$title: $body", cause)

class TokenException(val title: String, val body: String) : Exception("$title: $body")
