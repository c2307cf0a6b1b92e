/*
 * Gates the app's content behind environment loading and user sign-in. It waits for the
 * environment view model to finish loading, then restores the saved auth state and makes both view
 * models reachable through composition locals. While the user state is Loading, a loading view is
 * shown. An authenticated user gets the content with their full name; otherwise a sign-in
 * navigation graph appears, with an error dialog on top when the state carries an error.
 */
package com.bridalio.safeq.bridalio_safeq.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.bridalio.safeq.bridalio_safeq.R
import com.bridalio.safeq.bridalio_safeq.UserState
import com.bridalio.safeq.bridalio_safeq.data.IEnvironmentViewModel
import com.bridalio.safeq.bridalio_safeq.data.IUserViewModel
import com.bridalio.safeq.bridalio_safeq.data.localAppEnvironmentState
import com.bridalio.safeq.bridalio_safeq.data.localUserState
import com.bridalio.safeq.bridalio_safeq.ui.widgets.LoadingContent
import com.bridalio.safeq.bridalio_safeq.utils.friendlify

@Composable
fun AuthenticatedContent(
    environmentViewModel: IEnvironmentViewModel,
    userViewModel: IUserViewModel,
    content: @Composable (userName: String) -> Unit
) {
    val loading = environmentViewModel.loading.collectAsState().value
    LoadingContent(loading) {
        userViewModel.restoreAuthState()

        // Any screen below, including both sign-in screens, can reach these view models through
        // localUserState and localAppEnvironmentState.
        CompositionLocalProvider(localUserState provides userViewModel, localAppEnvironmentState provides environmentViewModel) {
            // The nav controller is remembered above the when, so it keeps the same instance while
            // the user state changes.
            val navController = rememberNavController()
            val state = userViewModel.userState.collectAsState()
            LoadingContent(state.value is UserState.Loading) {
                when (val userState = state.value) {
                    is UserState.Authenticated -> {
                        // The name is first and family name joined by one space, for example "Ana"
                        // and "Lee" give "Ana Lee".
                        content("${userState.user.firstName} ${userState.user.familyName}")
                    }

                    is UserState.NotAuthenticated -> {
                        if (userState.error != null) {
                            // Dismissing the dialog and pressing its button both replace the state
                            // with a new NotAuthenticated() built without arguments.
                            Dialog(onDismissRequest = { userViewModel.userState.value = UserState.NotAuthenticated() }) {
                                AlertWindow(
                                    userState.error.friendlify().message ?: stringResource(R.string.job_upload_state_error),
                                    stringResource(R.string.got_it)
                                ) {
                                    userViewModel.userState.value = UserState.NotAuthenticated()
                                }
                            }
                        }
                        // "cloud" opens "alternative", and popping back with inclusive false
                        // leaves "cloud" on top of the stack.
                        NavHost(navController, startDestination = "cloud") {
                            composable("cloud") {
                                StandardSignInScreen(environmentViewModel.availableEnvironments.collectAsState().value) {
                                    navController.navigate("alternative")
                                }
                            }
                            composable("alternative") {
                                AlternativeSignInScreen {
                                    navController.popBackStack("cloud", inclusive = false)
                                }
                            }
                        }
                    }

                    else -> Text("IMPOSSIBLE!!!!!")
                }
            }
        }
    }
}
