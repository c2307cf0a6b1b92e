/*
 * Profile of the signed-in user; any of its names may be null.
 */
package com.bridalio.safeq.bridalio_safeq.authentication

data class User(
    val username: String?,
    val firstName: String?,
    val familyName: String?
)
