package com.bridalio.safeq.bridalio_safeq.ui

import androidx.compose.runtime.Composable
import com.bridalio.safeq.bridalio_safeq.ui.widgets.CloudsTop

/**
 * Holds the callback as a field so the screen can be invoked like a composable function with no
 * arguments.
 */
class AlternativeSignInScreenContent(private val cloudLoginCallback: () -> Unit) {
    /**
     * Function which organizes AlternativeSignInScreen UI
     * @param cloudLoginCallback lambda to be invoked, when user will want to use the Cloud.
     *        Usually showing the login screen
     */
    @Composable
    operator fun invoke() {
        CloudsTop()

        AlternativeSignInScreenLayout(cloudLoginCallback)
    }
}

@Composable
fun AlternativeSignInContent(cloudLoginCallback: () -> Unit) {
    AlternativeSignInScreenContent(cloudLoginCallback)()
}
