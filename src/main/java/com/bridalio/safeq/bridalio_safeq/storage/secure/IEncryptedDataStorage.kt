/*
 * Contract for storing, reading and clearing string values kept encrypted under string keys.
 */
package com.bridalio.safeq.bridalio_safeq.storage.secure

import kotlinx.coroutines.flow.Flow

interface IEncryptedDataStorage {
    fun getSecuredData(key: String): Flow<String?>

    suspend fun setSecuredData(key: String, value: String)

    suspend fun clearDataStore()
}
