/*
 * Runs OpenID Connect sign-in, token access and sign-out through AppAuth for the currently
 * selected environment. It keeps one AuthState in memory and persists its JSON to encrypted
 * storage. Sign-in fetches provider metadata, builds an authorization intent for the caller's
 * ActivityCallback to launch, folds the returned response into the state, redeems the code for
 * tokens, then persists. Every network step picks the regular or the certificate-ignoring
 * AuthorizationService from the environment's allowInvalidCertificates flag. Failures surface as
 * ServerCommunicationException, and sign-out clears the stored state even when ending the provider
 * session fails.
 */
package com.bridalio.safeq.bridalio_safeq.authentication

import android.content.Intent
import android.net.Uri
import android.util.Log

import com.auth0.android.jwt.JWT
import com.bridalio.safeq.bridalio_safeq.AppModule
import com.bridalio.safeq.bridalio_safeq.configuration.Environment
import com.bridalio.safeq.bridalio_safeq.data.IEnvironmentState
import com.bridalio.safeq.bridalio_safeq.storage.secure.IEncryptedDataStorage

import java.net.HttpURLConnection

import javax.inject.Inject
import javax.inject.Named

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.EndSessionRequest
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import net.openid.appauth.connectivity.ConnectionBuilder

/**
 * Two AuthorizationService instances are injected under different names so each call can choose
 * one by the environment flag; this class disposes both in dispose().
 */
class OidcUserAuthenticationService @Inject constructor(
    private val environmentState: IEnvironmentState,
    private val encryptedDataStorage: IEncryptedDataStorage,
    @Named(AppModule.REGULAR) private val authServiceRegular: AuthorizationService,
    @Named(AppModule.DISABLED_CERTIFICATE_VALIDATION) private val authServiceDisabledCertificateValidation: AuthorizationService,
    private val appAuthConnectionOpener: IAppAuthConnectionOpener
) : UserAuthenticationService {

    /**
     * Single source of truth for tokens. Both AppAuth callbacks and updateState mutate it, and
     * signOutUser replaces it, so it starts empty until a sign-in or updateState fills it.
     */
    private var authState: AuthState = AuthState()

    /**
     * Chosen on every call rather than cached, so switching environments takes effect on the next
     * request.
     */
    private fun getAuthService(): AuthorizationService {
        return if (getConfig().allowInvalidCertificates)
            authServiceDisabledCertificateValidation
        else
            authServiceRegular
    }

    private fun getConfig(): Environment {
        // Precondition: an environment must already be selected, otherwise the non-null assertion
        // throws before any request is made.
        return environmentState.selectedEnvironment.value!!
    }

    override suspend fun fetchMetadata(
        issuer: String?,
        allowInvalidCertificates: Boolean?
    ): AuthorizationServiceConfiguration {
        // Wraps AppAuth's callback API. The callback resumes the coroutine exactly once, either
        // with the configuration or with an error.
        return suspendCoroutine { result ->
            val wellKnownUri = issuer?.let { Uri.parse(it) } ?: getConfig().getIssuer()
            // Like the issuer, a non-null argument wins over the environment's flag, so callers
            // can probe another provider with different certificate handling.
            val trustAllCertificates = allowInvalidCertificates ?: getConfig().allowInvalidCertificates
            val retrieveConfigurationCallback =
                AuthorizationServiceConfiguration.RetrieveConfigurationCallback { serviceConfig, ex ->
                    if (serviceConfig != null) {
                        Log.i(LOG_TAG, "Metadata retrieved successfully")
                        Log.d(LOG_TAG, serviceConfig.toJsonString())
                        result.resume(serviceConfig)
                    } else {
                        result.resumeWithException(createAuthorizationError("Metadata Download Error", ex))
                    }
                }
            // Discovery requests go through the injected opener instead of AppAuth's default
            // connection, which is how the trust flag reaches the HTTP layer.
            AuthorizationServiceConfiguration.fetchFromIssuer(
                wellKnownUri,
                retrieveConfigurationCallback,
                object : ConnectionBuilder {
                    override fun openConnection(uri: Uri): HttpURLConnection {
                        return appAuthConnectionOpener(uri, trustAllCertificates)
                    }
                })
        }
    }

    private fun getAuthorizationRedirectIntent(metadata: AuthorizationServiceConfiguration): Intent {
        val customParameters = mapOf<String, String>()
        // Builds an authorization-code request from the environment's client ID, redirect URI and
        // scopes. The empty additional-parameter map adds nothing extra.
        val authorizationRequest: AuthorizationRequest =
            AuthorizationRequest.Builder(
                metadata,
                getConfig().clientID,
                ResponseTypeValues.CODE,
                getConfig().getRedirectUri()
            )
                .setScopes(getConfig().scope)
                .setAdditionalParameters(customParameters).build()
        return getAuthService()
            .getAuthorizationRequestIntent(authorizationRequest)
    }

    private fun handleAuthorizationResponse(
        response: AuthorizationResponse?,
        ex: AuthorizationException?
    ): AuthorizationResponse {
        // The state is updated before the null check, so a failed authorization is also recorded
        // in authState.
        authState.update(response, ex)
        if (response == null) {
            // A null response means the redirect carried an error or nothing usable. The error's
            // fields end up in the exception body.
            throw createAuthorizationError("Authorization Request Error", ex)
        }
        Log.i(LOG_TAG, "Authorization response received successfully")
        Log.d(
            LOG_TAG,
            "STATE: ${response.state}"
        )
        return response
    }

    private suspend fun redeemCodeForTokens(authResponse: AuthorizationResponse): TokenResponse {
        // Exchanges the authorization code held in the response for tokens. The callback records
        // the result in authState, which is where later calls read tokens from.
        return suspendCoroutine { result ->
            val customParameters = mapOf<String, String>()
            val tokenExchangeRequest: TokenRequest = authResponse.createTokenExchangeRequest(customParameters)
            getAuthService().performTokenRequest(
                tokenExchangeRequest,
                object : AuthorizationService.TokenResponseCallback {
                    override fun onTokenRequestCompleted(
                        response: TokenResponse?,
                        ex: AuthorizationException?
                    ) {
                        // Updating here keeps authState consistent with the exchange whether it
                        // succeeded or failed.
                        authState.update(response, ex)
                        if (response != null) {
                            Log.i(LOG_TAG, "Authorization code grant response received successfully")
                            Log.d(
                                LOG_TAG,
                                "AT: ${response.accessToken != null}, RT: ${response.refreshToken != null}, IDT: ${response.idToken != null}"
                            )
                            result.resume(response)
                        } else {
                            Log.e(LOG_TAG, "Failed to redeem code for tokens")
                            result.resumeWithException(
                                createAuthorizationError(
                                    "Authorization Response Error",
                                    ex
                                )
                            )
                        }
                    }
                })
        }
    }

    private fun getEndSessionRedirectIntent(
        metadata: AuthorizationServiceConfiguration,
        idToken: String?
    ): Intent {
        val customParameters = mapOf<String, String>()
        // The ID token is passed as a hint; if authState has none, null is passed through.
        val logoutRequest: EndSessionRequest = EndSessionRequest
            .Builder(metadata)
            .setIdTokenHint(idToken)
            .setPostLogoutRedirectUri(getConfig().getPostLogoutRedirectUri())
            .setAdditionalParameters(customParameters)
            .build()

        return getAuthService().getEndSessionRequestIntent(logoutRequest)
    }

    /**
     * Finish logout process after request.
     * NOTE: This may never be called, if the redirect in logout request didn't work.
     */
    private fun handleEndSessionResponse(ex: AuthorizationException?) {
        // A null exception counts as a successful logout, since no response object is inspected.
        if (ex != null) {
            throw createAuthorizationError(
                "End Session Request Error",
                ex
            )
        }
    }

    /**
     * Releases both services. They should not be used for further requests once this has run.
     */
    fun dispose() {
        authServiceRegular.dispose()
        authServiceDisabledCertificateValidation.dispose()
    }

    private fun createAuthorizationError(
        title: String,
        ex: AuthorizationException?
    ): ServerCommunicationException {
        // Null parts are dropped before joining. For example, type 1, code 3, error
        // "invalid_grant" and no description gives "(1 / 3) : invalid_grant : Unknown Error"; a
        // null ex gives just "Unknown Error".
        val body = listOfNotNull(
            ex?.let { "(${ex.type} / ${ex.code})" },
            ex?.error,
            ex?.errorDescription ?: "Unknown Error"
        ).joinToString(" : ")
        Log.e(LOG_TAG, body, ex)
        return ServerCommunicationException(title, body, ex)
    }

    companion object {
        const val LOG_TAG = "OidcUserAuthenticationService"
        /**
         * Storage key for the serialized AuthState, written after sign-in and after each token
         * fetch.
         */
        const val KEY_AUTH_STATE = "AUTH_STATE"
    }

    /**
     * The steps must run in this order: the metadata feeds the intent, and the result intent feeds
     * the response. If any step throws, nothing is persisted.
     */
    override suspend fun signInUser(authenticationCallback: ActivityCallback): User? {
        val metadata = fetchMetadata()
        val authIntent: Intent = getAuthorizationRedirectIntent(metadata)
        val authResultIntent: Intent = authenticationCallback(authIntent)
        val authResponse: AuthorizationResponse =
            handleAuthorizationResponse(
                AuthorizationResponse.fromIntent(authResultIntent),
                AuthorizationException.fromIntent(authResultIntent)
            )
        // The returned TokenResponse is not used directly; the tokens are read back through
        // authState.
        redeemCodeForTokens(authResponse)
        // Persisted only after a successful token exchange, so storage never holds a half-finished
        // sign-in.
        encryptedDataStorage.setSecuredData(KEY_AUTH_STATE, authState.jsonSerializeString())
        return getUser()
    }

    private fun createUser(accessToken: JWT): User {
        // Falls back to preferred_username when username is absent. If neither claim exists, the
        // assertion throws.
        val username = accessToken.claims["username"]?.asString()
            ?: accessToken.claims["preferred_username"]!!.asString()
        return User(
            username,
            accessToken.claims["given_name"]?.asString(),
            accessToken.claims["family_name"]?.asString()
        )
    }

    override suspend fun signOutUser(logoutCallback: ActivityCallback) {
        val metadata = try {
            // Metadata is needed to build the end-session request, so its failure aborts the
            // logout after the local state is reset.
            fetchMetadata()
        } catch (ex: Exception) {
            // Without metadata the session can't be ended at the provider; still forget it here.
            authState = AuthState()
            encryptedDataStorage.clearDataStore()
            throw ex
        }
        try {
            // The ID token is read before authState is replaced below, so the hint still refers to
            // the signed-in session.
            val logoutIntent: Intent = getEndSessionRedirectIntent(metadata, authState.idToken)
            val logoutResultIntent: Intent = logoutCallback(logoutIntent)
            handleEndSessionResponse(
                AuthorizationException.fromIntent(logoutResultIntent)
            )
        } catch (ex: Exception) {
            // Provider-side logout errors are swallowed so that local cleanup below always
            // happens.
            Log.w(LOG_TAG, "There was an error properly ending the user sessions", ex)
        }

        // Clear the auth state and stored data no matter what ...
        authState = AuthState(metadata)
        encryptedDataStorage.clearDataStore()
    }

    override suspend fun getUsername(): String? {
        return getUser()?.username
    }

    override fun updateState(state: AuthState?) {
        // A null state resets to an empty AuthState rather than keeping the old one.
        authState = if (state != null) state else AuthState()
    }

    override suspend fun getUser(): User? {
        val tokens = getTokens()
        if (tokens is Tokens.Valid) {
            // Prefers the ID token for claims and uses the access token only when no ID token is
            // present. The JWT constructor throws if the string cannot be decoded.
            val accessToken = JWT(tokens.idToken ?: tokens.accessToken)
            return createUser(accessToken)
        }

        return null
    }

    override suspend fun getTokens(): Tokens {
        try {
            // performActionWithFreshTokens may refresh expired tokens with the refresh token
            // before invoking execute, which is why the state is saved afterwards.
            val tokens = suspendCoroutine<Tokens> { result ->
                authState.performActionWithFreshTokens(
                    getAuthService(),
                    object : AuthState.AuthStateAction {
                        override fun execute(
                            accessToken: String?,
                            idToken: String?,
                            ex: AuthorizationException?
                        ) {
                            if (accessToken == null)
                                Log.e(LOG_TAG, "Access token is null")
                            if (idToken == null)
                                Log.e(LOG_TAG, "ID token is null")

                            // A refresh or request error takes priority over whatever token values
                            // were delivered.
                            if (ex != null) {
                                result.resume(Tokens.Faulty(ex))
                            } else {
                                // Both tokens are required. A success without either of them
                                // becomes a Faulty result carrying a TokenException.
                                if (accessToken != null && idToken != null) {
                                    result.resume(Tokens.Valid(accessToken, idToken))
                                } else {
                                    result.resume(
                                        Tokens.Faulty(TokenException(
                                            "Unknown error when getting tokens",
                                            "An unknown error occurred when requesting access and id token."
                                        )))
                                }
                            }
                        }
                    })
            }
            // Saves the state, including any refreshed tokens. This runs for Faulty results too,
            // as long as no exception escaped.
            encryptedDataStorage.setSecuredData(KEY_AUTH_STATE, authState.jsonSerializeString())
            return tokens
        } catch (ex: Exception) {
            // Any exception, such as a missing environment or a storage failure, is turned into a
            // Faulty result, so getTokens does not throw.
            Log.e(LOG_TAG, "Error getting access token", ex)
            return Tokens.Faulty(ex)
        }
    }
}
