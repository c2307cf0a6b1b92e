package com.bridalio.safeq.bridalio_safeq.ui

import com.bridalio.safeq.bridalio_safeq.configuration.Environment
import com.bridalio.safeq.bridalio_safeq.data.IEnvironmentViewModel
import com.bridalio.safeq.bridalio_safeq.data.IUserViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Actions to be invoked, when the Sign In button is clicked
 * @param coroutineScope Scope for a coroutine, which will be used for actions to be performed
 * @param environmentViewModel view model for global environment data
 * @param alternativeEnvironment holder of alternative environment data
 * @param userState userState object
 */
class AlternativeSignInScreenLayoutSignIn(
    private val coroutineScope: CoroutineScope,
    private val environmentViewModel: IEnvironmentViewModel,
    private val alternativeEnvironment: AlternativeEnvironmentDataHolder,
    private val userState: IUserViewModel
) : () -> Unit {
    /**
     * Built-in operator style function for Sign In action
     */
    override operator fun invoke() {
        // The environment is rebuilt from the holder on each click, so it uses the values current
        // at click time. The steps run in sequence in one coroutine, so signIn follows
        // selectEnvironment, while invoke returns without waiting.
        coroutineScope.launch {
            // Create the current environment
            val environment: Environment = createCurrentEnvironment(environmentViewModel, alternativeEnvironment)

            // Select the environment
            environmentViewModel.selectEnvironment(environment)

            // Sign the user in
            userState.signIn()
        }
    }
}
