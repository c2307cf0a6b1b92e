/*
 * Each form field is a separate Compose state that the form reads and writes directly.
 */
package com.bridalio.safeq.bridalio_safeq.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue

/**
 * The alternative sign-in form's fields, filled from a saved alternative environment if any.
 */
class AlternativeEnvironmentDataHolder(
    issuer: Uri?,
    apiServer: Uri?,
    clientID: String?,
    allowInvalidCertificates: Boolean?
) {
    /**
     * A URI starts as its string form and a null input as empty text; an absent certificate flag
     * starts as false.
     */
    val identityProvider: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue(issuer?.toString() ?: ""))
    val apiEndpoint: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue(apiServer?.toString() ?: ""))
    val clientId: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue(clientID ?: ""))
    val allowInvalidCertificate: MutableState<Boolean> = mutableStateOf(allowInvalidCertificates ?: false)
}
