/*
 * Stores each value as Base64 of the IV followed by the AES-GCM ciphertext and tag. Reading
 * reverses this with the same key store key, which is created on first use.
 */
package com.bridalio.safeq.bridalio_safeq.storage.secure

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Keeps values in private shared preferences, each encrypted with AES-GCM under a key that stays
 * in the Android key store.
 */
class EncryptedDataStorage @Inject constructor(
    @ApplicationContext context: Context
) : IEncryptedDataStorage {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    override fun getSecuredData(key: String): Flow<String?> = flow {
        // A cold flow: the value is read and decrypted each time the flow is collected, and null
        // is emitted when the key has no entry.
        emit(preferences.getString(key, null)?.let(::decrypt))
    }

    override suspend fun setSecuredData(key: String, value: String) {
        preferences.edit().putString(key, encrypt(value)).apply()
    }

    override suspend fun clearDataStore() {
        // Removes every stored value but not the key store key.
        preferences.edit().clear().apply()
    }

    private fun encrypt(value: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed, so the key store picks a fresh random IV for every encryption.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey())
        // A 5-byte value gives 12 IV bytes, 5 ciphertext bytes and a 16-byte tag: 33 bytes in all,
        // or 44 Base64 characters.
        val sealed = cipher.iv + cipher.doFinal(value.toByteArray())
        return Base64.encodeToString(sealed, Base64.NO_WRAP)
    }

    private fun decrypt(value: String): String {
        val sealed = Base64.decode(value, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The first IV_SIZE bytes are the IV and the tag is 128 bits, matching what encrypt wrote.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(), GCMParameterSpec(128, sealed, 0, IV_SIZE))
        // A changed value or a different key makes doFinal throw AEADBadTagException.
        return String(cipher.doFinal(sealed, IV_SIZE, sealed.size - IV_SIZE))
    }

    private fun secretKey(): SecretKey {
        // The Android key store must be loaded before use; null means no input stream and no
        // password.
        val keyStore = KeyStore.getInstance(KEY_STORE).apply { load(null) }
        (keyStore.getKey(KEY_ALIAS, null) as SecretKey?)?.let { return it }
        return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE).apply {
            init(
                KeyGenParameterSpec.Builder(
                    KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build()
            )
        }.generateKey()
    }

    companion object {
        const val PREFERENCES_NAME = "secured_data"
        const val KEY_STORE = "AndroidKeyStore"
        const val KEY_ALIAS = "secured_data_key"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_SIZE = 12
    }
}
