/*
 * One print job as the print server's API returns it.
 */
package com.bridalio.safeq.bridalio_safeq.repository

data class Job(
    val id: String,
    val name: String,
    val status: String
)
