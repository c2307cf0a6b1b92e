/*
 * Hosts the app's Compose UI inside AuthenticatedContent and routes between a job list, a settings
 * screen and an attributions screen. Hilt injects the shared app state and an upload item factory.
 * The user state view model registers authentication callbacks in onCreate and unregisters them in
 * onDestroy, so the two calls bracket each activity instance. A NavHost that starts at job_list
 * links the three screens through navigation callbacks.
 */
package com.bridalio.safeq.bridalio_safeq

import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.bridalio.safeq.bridalio_safeq.data.EnvironmentViewModel
import com.bridalio.safeq.bridalio_safeq.data.UserStateViewModel
import com.bridalio.safeq.bridalio_safeq.ui.AuthenticatedContent
import com.bridalio.safeq.bridalio_safeq.ui.SettingsScreen
import com.bridalio.safeq.bridalio_safeq.ui.joblist.JobListScreen
import com.bridalio.safeq.bridalio_safeq.upload.state.UploadItemViewModelFactory
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Hilt fills these fields during super.onCreate, so they are not ready before that call
     * returns.
     */
    @Inject
    lateinit var appState: IAppState
    @Inject
    lateinit var uploadItemViewModelFactory: UploadItemViewModelFactory

    /**
     * These view models are scoped to the activity and outlive configuration changes, which
     * recreate the activity itself.
     */
    private val userState: UserStateViewModel by viewModels()
    private val environmentViewModel: EnvironmentViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Passes the current activity instance, which is why the matching unregister in onDestroy
        // is needed to drop it again.
        userState.registerAuthenticationCallbacks(this)

        setContent {
            // Lets any composable below read appState through LocalAppState without it being
            // passed down as a parameter.
            CompositionLocalProvider(LocalAppState provides appState) {
                AuthenticatedContent(environmentViewModel = environmentViewModel, userViewModel = userState) { userDisplayName ->

                    val navController = rememberNavController()
                    // Registers a multi-file picker and returns the action that opens it
                    val filePicker: @Composable (uriHandler: (List<Uri?>) -> Unit) -> () -> Unit =
                        { uriHandler ->
                            val launcher = rememberLauncherForActivityResult(
                                ActivityResultContracts.GetMultipleContents(), uriHandler
                            );

                            { launcher.launch("*/*") }
                        }

                    NavHost(navController = navController, startDestination = "job_list") {
                        composable("job_list") {
                            // The view model is scoped to the job_list back stack entry, so it
                            // lasts as long as that entry stays on the stack.
                            val model = hiltViewModel<JobListViewModel>()
                            JobListScreen(
                                model = model,
                                filePicker = filePicker,
                                uploadItemViewModelFactory = uploadItemViewModelFactory,
                                onSettingsNavRequested = {
                                    navController.navigate("settings")
                                }
                            )
                        }
                        composable("settings") {
                            // Back pops to job_list with inclusive set to false, so the job list
                            // stays on the stack and no state is saved for the popped screens.
                            SettingsScreen(userDisplayName, userState::logOut,
                                onBackPressed = {
                                    navController.popBackStack("job_list", false, false)
                                },
                                onAttributionsNavRequested = {
                                    navController.navigate("attributions")
                                })
                        }
                        composable("attributions") {
                            // Back pops to settings in the same way, which leaves settings on top.
                            AboutLibrariesScreen(onBackButtonClicked = {
                                navController.popBackStack("settings", false, false)
                            })
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        userState.unregisterAuthenticationCallbacks()
        super.onDestroy()
    }
}
