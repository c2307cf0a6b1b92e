/*
 * Keeps track of the signed-in user for the UI, and runs restore of a saved session, sign-in and
 * sign-out through UserAuthenticationService. Every result is written to the app-wide userState
 * flow, which this view model also exposes as its own userState. The callbacks tied to an activity
 * must be registered before signIn or logOut is called. Each operation first sets Loading and
 * then, in a viewModelScope coroutine, sets Authenticated or NotAuthenticated. Cancellation is
 * rethrown rather than logged.
 */
package com.bridalio.safeq.bridalio_safeq.data

import android.util.Log
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bridalio.safeq.bridalio_safeq.IAppState
import com.bridalio.safeq.bridalio_safeq.UserState
import com.bridalio.safeq.bridalio_safeq.authentication.ActivityCallback
import com.bridalio.safeq.bridalio_safeq.authentication.User
import com.bridalio.safeq.bridalio_safeq.authentication.UserAuthenticationService
import com.bridalio.safeq.bridalio_safeq.storage.secure.IEncryptedDataStorage
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch
import net.openid.appauth.AuthState

@HiltViewModel
class UserStateViewModel @Inject constructor(
    private val encryptedDataStorage: IEncryptedDataStorage,
    private val userAuthenticationService: UserAuthenticationService,
    private val appState: IAppState
) : IUserViewModel, ViewModel() {
    /**
     * This is the same flow object as appState.userState, so the writes below to
     * appState.userState are what observers of this property see.
     */
    override val userState: MutableStateFlow<UserState> = appState.userState

    /**
     * This is set only at the end of the restore coroutine, so a call that arrives while a restore
     * is still running is not skipped.
     */
    private var authStateRestored: Boolean = false
    private var authenticationCallback: ActivityCallback? = null
    private var logoutCallback: ActivityCallback? = null

    override fun restoreAuthState() {
        // Once a restore has completed, later calls do nothing. This keeps a recreated screen from
        // reloading the session.
        if (authStateRestored)
            return
        viewModelScope.launch {
            appState.userState.value = UserState.Loading
            try {
                // The stored value arrives as a flow. Only its first emission is used, and a flow
                // that completes without emitting makes firstOrNull return null, which counts as
                // no user.
                val authStateJsonString = encryptedDataStorage.getSecuredData("AUTH_STATE")
                // Restore the stored auth state and resolve the user it belongs to
                val initialUser = authStateJsonString.transform { value ->
                    val user: User? = if (value.isNullOrEmpty())
                        // A null or empty stored string means there is no saved session, so the
                        // result is NotAuthenticated.
                        null
                    else {
                        val authState = AuthState.jsonDeserialize(value)
                        // getUser is called only after the service has been given the restored
                        // AuthState.
                        userAuthenticationService.updateState(authState)
                        userAuthenticationService.getUser()
                    }
                    emit(user)
                }.firstOrNull()
                appState.userState.value = if (initialUser != null) UserState.Authenticated(initialUser) else UserState.NotAuthenticated()
            } catch (cancel: CancellationException) {
                // Rethrowing lets coroutine cancellation propagate instead of being treated as a
                // failed restore.
                throw cancel
            } catch (e: Exception) {
                // A stored state that can't be read or parsed leaves the user to sign in again.
                Log.e("CoroutineScope", "Error restoring the auth state", e)
                appState.userState.value = UserState.NotAuthenticated()
            }
            authStateRestored = true
        }
    }

    override fun signIn() {
        appState.userState.value = UserState.Loading
        viewModelScope.launch {
            try {
                // If registerAuthenticationCallbacks was never called, the !! throws. The catch
                // below then turns that into NotAuthenticated carrying the exception.
                val user = userAuthenticationService.signInUser(authenticationCallback!!)
                appState.userState.value = if (user != null) UserState.Authenticated(user) else UserState.NotAuthenticated()
            } catch (cancel: CancellationException) {
                // Resetting the state keeps the UI from staying in Loading when the sign-in is
                // cancelled.
                appState.userState.value = UserState.NotAuthenticated()
                throw cancel
            } catch (e: Exception) {
                Log.e("CoroutineScope", "Error signing the user in", e)
                appState.userState.value = UserState.NotAuthenticated(e)
            }
        }
    }

    override fun registerAuthenticationCallbacks(activity: ComponentActivity) {
        // Callbacks from a previously registered activity are released before they are replaced by
        // callbacks for the new activity.
        unregisterAuthenticationCallbacks()
        authenticationCallback = ActivityCallback(activity)
        logoutCallback = ActivityCallback(activity)
    }

    override fun unregisterAuthenticationCallbacks() {
        authenticationCallback?.unregister()
        logoutCallback?.unregister()
    }

    override fun logOut() {
        appState.userState.value = UserState.Loading
        viewModelScope.launch {
            try {
                // A failure here is only logged, because the local state is cleared below either
                // way.
                userAuthenticationService.signOutUser(logoutCallback!!)
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (e: Exception) {
                Log.e("CoroutineScope", "Error signing the user out", e)
            }
            // This runs after both a successful and a failed sign-out, but not after cancellation,
            // which rethrows first.
            appState.userState.value = UserState.NotAuthenticated()
        }
    }
}
