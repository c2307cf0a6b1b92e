/*
 * Publishes one state flow and one error-string flow per field, and combines the three states into
 * formIsValid. Each of the two network checks runs in a Job that a newer request cancels. The
 * check waits 500 ms, then goes through validate, which maps a thrown error to a state via
 * classify. Checks read the stored field values, so onAllowInvalidCertificates must have stored
 * them first. The client ID is judged at once, with no network call.
 */
package com.bridalio.safeq.bridalio_safeq

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bridalio.safeq.bridalio_safeq.authentication.IAppAuthConnectionOpener
import com.bridalio.safeq.bridalio_safeq.authentication.UserAuthenticationService
import com.bridalio.safeq.bridalio_safeq.data.IEnvironmentViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.cert.CertificateException
import javax.inject.Inject
import javax.net.ssl.SSLException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Checks the alternative sign-in form: the identity provider through its OpenID Connect metadata,
 * the API endpoint by reaching it, and that the client ID is given.
 */
@HiltViewModel
class AlternativeFormValidationViewModel @Inject constructor(
    private val userAuthenticationService: UserAuthenticationService,
    private val connectionOpener: IAppAuthConnectionOpener
) : ViewModel() {

    enum class ValidationState {
        LOADING, VALID, EMPTY, NOT_REACHABLE, INVALID_CERTIFICATE, ERROR;

        /**
         * LOADING counts as valid here, while formIsValid accepts only VALID.
         */
        fun isStateValid(): Boolean = this == VALID || this == LOADING
    }

    val identityProviderState = MutableStateFlow(ValidationState.EMPTY)
    val apiServerState = MutableStateFlow(ValidationState.EMPTY)
    val clientIdState = MutableStateFlow(ValidationState.EMPTY)

    val identityProviderErrorRes = MutableStateFlow(R.string.text_field_empty)
    val apiServerErrorRes = MutableStateFlow(R.string.text_field_empty)
    val clientIdErrorRes = MutableStateFlow(R.string.text_field_empty)

    /**
     * True only when all three states are VALID; a field still LOADING or EMPTY keeps the form
     * invalid.
     */
    val formIsValid: Flow<Boolean> = combine(identityProviderState, apiServerState, clientIdState) { states ->
        states.all { it == ValidationState.VALID }
    }

    private var allowInvalidCertificates = false
    private var identityProvider: String? = null
    private var apiServer: String? = null
    private var clientId: String? = null
    /**
     * The pending check for each server, kept so that a newer request can cancel it before it
     * writes a state.
     */
    private var identityProviderCheck: Job? = null
    private var apiServerCheck: Job? = null

    /**
     * Takes the form's values as they are composed; the first values are checked at once.
     */
    fun onAllowInvalidCertificates(allowInvalidCertificates: Boolean, identityProvider: String, apiServer: String) {
        // This is read before the fields are assigned. Only the very first call sees
        // identityProvider as null, so later calls just store values and leave re-checking to the
        // caller.
        val first = this.identityProvider == null
        this.allowInvalidCertificates = allowInvalidCertificates
        this.identityProvider = identityProvider
        this.apiServer = apiServer
        if (first) formDataChanged()
    }

    fun onClientIdChanged(clientId: String) {
        this.clientId = clientId
        validateClientId()
    }

    /**
     * Each check waits until typing pauses: the field's new text arrives with the next composition.
     */
    fun validateIdentityProviderURL(coroutineScope: CoroutineScope, environmentViewModel: IEnvironmentViewModel) {
        // Cancelling the previous job restarts the pause. Keystrokes at 0, 200 and 400 ms leave
        // only the job launched at 400 ms, which runs its check at about 900 ms.
        identityProviderCheck?.cancel()
        identityProviderCheck = coroutineScope.launch { checkIdentityProvider() }
    }

    fun validateApiServerURL(coroutineScope: CoroutineScope, environmentViewModel: IEnvironmentViewModel) {
        apiServerCheck?.cancel()
        apiServerCheck = coroutineScope.launch { checkApiServer() }
    }

    fun validateClientId(coroutineScope: CoroutineScope, environmentViewModel: IEnvironmentViewModel) {
        validateClientId()
    }

    private fun validateClientId() {
        clientIdState.value = if (clientId.isNullOrBlank()) ValidationState.EMPTY else ValidationState.VALID
    }

    /**
     * Whether certificates are checked changes what both servers answer: check them again.
     */
    fun formDataChanged() {
        identityProviderCheck?.cancel()
        apiServerCheck?.cancel()
        identityProviderCheck = viewModelScope.launch { checkIdentityProvider() }
        apiServerCheck = viewModelScope.launch { checkApiServer() }
    }

    /**
     * The delay comes before identityProvider is read, so the value checked is the one stored when
     * the pause ends, not when the job was launched.
     */
    private suspend fun checkIdentityProvider() {
        withContext(Dispatchers.Default) { delay(DEBOUNCE_MILLIS) }
        validate(identityProviderState, identityProviderErrorRes, identityProvider) { issuer ->
            userAuthenticationService.fetchMetadata(issuer, allowInvalidCertificates)
        }
    }

    private suspend fun checkApiServer() {
        withContext(Dispatchers.Default) { delay(DEBOUNCE_MILLIS) }
        validate(apiServerState, apiServerErrorRes, apiServer) { url ->
            withContext(Dispatchers.IO) {
                // Reading responseCode sends the request. Any HTTP status, 404 included, counts as
                // VALID, since only an exception fails the check. This opener returns redirects
                // rather than following them.
                val connection = connectionOpener(Uri.parse(url), allowInvalidCertificates)
                try {
                    connection.responseCode
                } finally {
                    // Runs even when the request throws, so the connection is released on every
                    // outcome.
                    connection.disconnect()
                }
            }
        }
    }

    private suspend fun validate(
        state: MutableStateFlow<ValidationState>,
        errorRes: MutableStateFlow<Int>,
        value: String?,
        check: suspend (String) -> Unit
    ) {
        if (value.isNullOrBlank()) {
            state.value = ValidationState.EMPTY
            errorRes.value = R.string.text_field_empty
            return
        }
        state.value = ValidationState.LOADING
        state.value = try {
            check(value)
            ValidationState.VALID
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (e: Exception) {
            classify(e)
        }
        // Set after the state. Only the two network failures get their own message; everything
        // else, VALID included, gets text_field_error.
        errorRes.value = when (state.value) {
            ValidationState.NOT_REACHABLE -> R.string.text_field_not_reachable
            ValidationState.INVALID_CERTIFICATE -> R.string.text_field_invalid_cert
            else -> R.string.text_field_error
        }
    }

    private fun classify(error: Throwable): ValidationState {
        // The whole cause chain is searched, starting with the error itself.
        val causes = generateSequence(error) { it.cause }.toList()
        return when {
            // Certificate problems are tested first, so a chain holding both an SSLException and a
            // SocketTimeoutException yields INVALID_CERTIFICATE.
            causes.any { it is SSLException || it is CertificateException } -> ValidationState.INVALID_CERTIFICATE
            causes.any { it is ConnectException || it is UnknownHostException || it is SocketTimeoutException } ->
                ValidationState.NOT_REACHABLE
            else -> ValidationState.ERROR
        }
    }

    companion object {
        const val DEBOUNCE_MILLIS = 500L
    }
}
