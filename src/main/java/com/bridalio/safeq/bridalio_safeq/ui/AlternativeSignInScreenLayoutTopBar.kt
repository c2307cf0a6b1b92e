package com.bridalio.safeq.bridalio_safeq.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bridalio.safeq.bridalio_safeq.R
import com.bridalio.safeq.bridalio_safeq.data.IEnvironmentViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Dependencies are constructor fields, so invoke() takes no parameters; the KDoc parameters
 * describe these fields.
 */
class AlternativeSignInScreenLayoutTopBar(
    private val coroutineScope: CoroutineScope,
    private val cloudLoginCallback: () -> Unit,
    private val environmentViewModel: IEnvironmentViewModel,
    private val alternativeEnvironment: AlternativeEnvironmentDataHolder
) {

    /**
     * Function which organizes top bar
     * @param coroutineScope Scope for a coroutine, which will be used for actions to be performed
     * @param cloudLoginCallback lambda to be invoked, when user will want to use the Cloud.
     *        Usually showing the login screen
     * @param environmentViewModel view model for global environment data
     * @param alternativeEnvironment holder of alternative environment data
     */
    @Composable
    operator fun invoke() {
        // The transparent background and zero elevation let the content behind show through, with
        // no shadow under the bar.
        TopAppBar(
            title = alternativeSignInTitle,
            navigationIcon = {
                IconButton(
                    onClick = 		AlternativeSignInNavigationClick(coroutineScope,
                            cloudLoginCallback,
                            environmentViewModel,
                            alternativeEnvironment)
                ) {
                    // The logo is the navigation button itself. Clicking it runs
                    // AlternativeSignInNavigationClick with this bar's scope, callback and view
                    // models.
                    alternativeSignInLogo(48.dp)
                }
            },
            backgroundColor = Color.Transparent,
            elevation = 0.dp
        )
    }
}

@Composable
fun AlternativeSignInBar(
    coroutineScope: CoroutineScope,
    cloudLoginCallback: () -> Unit,
    environmentViewModel: IEnvironmentViewModel,
    alternativeEnvironment: AlternativeEnvironmentDataHolder
) {
    AlternativeSignInScreenLayoutTopBar(coroutineScope, cloudLoginCallback, environmentViewModel, alternativeEnvironment)()
}

val alternativeSignInTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.alternative_login))
}

@Composable
fun alternativeSignInLogo(size: Dp) {
    Image(
        painter = painterResource(R.drawable.ic_login_logo),
        contentDescription = "Back to sign in",
        modifier = Modifier.size(size)
    )
}

/**
 * Saves the form as the alternative environment, then goes back to the standard sign-in.
 */
class AlternativeSignInNavigationClick(
    private val coroutineScope: CoroutineScope,
    private val cloudLoginCallback: () -> Unit,
    private val environmentViewModel: IEnvironmentViewModel,
    private val alternativeEnvironment: AlternativeEnvironmentDataHolder
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            saveCurrentEnvironment(environmentViewModel, alternativeEnvironment)
            cloudLoginCallback()
        }
    }
}
