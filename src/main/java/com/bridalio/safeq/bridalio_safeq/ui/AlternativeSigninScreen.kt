/*
 * Builds the Compose sign-in screens for an alternative environment. The user enters an identity
 * provider, an API server, a client ID and a flag that allows invalid certificates. The layout
 * loads environment settings and copies the selected alternative environment into an
 * AlternativeEnvironmentDataHolder. It passes the holder's values to
 * AlternativeFormValidationViewModel and hands holder, model states and environment view model to
 * the top bar and content lambda. createCurrentEnvironment and saveCurrentEnvironment turn the
 * holder's text into an Environment and store it. CustomTextField draws one input with its
 * validation spinner and error text.
 */
package com.bridalio.safeq.bridalio_safeq.ui

import android.content.res.Configuration
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.bridalio.safeq.bridalio_safeq.AlternativeFormValidationViewModel
import com.bridalio.safeq.bridalio_safeq.UserState
import com.bridalio.safeq.bridalio_safeq.configuration.Environment
import com.bridalio.safeq.bridalio_safeq.data.IEnvironmentViewModel
import com.bridalio.safeq.bridalio_safeq.data.localAppEnvironmentState
import com.bridalio.safeq.bridalio_safeq.data.localUserState
import com.bridalio.safeq.bridalio_safeq.ui.theme.background
import com.bridalio.safeq.bridalio_safeq.ui.widgets.LoadingContent

@Composable
fun AlternativeSignInScreen(cloudLoginCallback: () -> Unit)
{
    // Collects the user state flow from the composition local, so the loading overlay tracks each
    // change to UserState.
    val userState = localUserState.current.userState.collectAsState()

    // While the user state is UserState.Loading, LoadingContent receives true for its loading
    // flag.
    LoadingContent(userState.value is UserState.Loading) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = Color.background
        ) {
            AlternativeSignInContent(cloudLoginCallback)
        }
    }
}

@Composable
fun AlternativeSignInScreenLayout(cloudLoginCallback: () -> Unit, model: AlternativeFormValidationViewModel = hiltViewModel()) {

    val environmentViewModel = localAppEnvironmentState.current
    // Called directly in the composable body, so it runs again on every recomposition of this
    // layout.
    environmentViewModel.loadEnvironment()

    val loading = environmentViewModel.loading.collectAsState()

    // The fields, states and scaffold below are only composed once the environment view model
    // reports that loading is false.
    LoadingContent(loading.value) {
        val selectedAlternativeEnvironment = environmentViewModel.selectedAlternativeEnvironment.observeAsState()

        // remember has no keys, so the holder keeps the values observed when this block first
        // composes; later changes to the selected environment do not rebuild it. If nothing is
        // selected, each field starts from null.
        val alternativeEnvironment = remember {
            AlternativeEnvironmentDataHolder(
                selectedAlternativeEnvironment.value?.issuer,
                selectedAlternativeEnvironment.value?.apiServer,
                selectedAlternativeEnvironment.value?.clientID,
                selectedAlternativeEnvironment.value?.allowInvalidCertificates
            )
        }


        // These flows are collected for the content lambda, which gets the value states and their
        // error resource ids.
        val identityProviderState = model.identityProviderState.collectAsState()
        val apiServerState = model.apiServerState.collectAsState()
        val clientIdState = model.clientIdState.collectAsState()

        val identityProviderErrorRes = model.identityProviderErrorRes.collectAsState()
        val apiServerErrorRes = model.apiServerErrorRes.collectAsState()
        val clientIdErrorRes = model.clientIdErrorRes.collectAsState()

        // Runs on every recomposition, so the model is given the holder's current certificate
        // flag, issuer text and API endpoint text, followed by the client ID text.
        model.onAllowInvalidCertificates(alternativeEnvironment.allowInvalidCertificate.value, alternativeEnvironment.identityProvider.value.text, alternativeEnvironment.apiEndpoint.value.text)
        model.onClientIdChanged(alternativeEnvironment.clientId.value.text)

        val coroutineScope = rememberCoroutineScope()
        val configuration = LocalConfiguration.current


        // Landscape gets a smaller top gap, 10dp against 30dp in portrait, to leave room for the
        // form.
        val topPadding = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            10.dp
        } else {
            30.dp

        }

        Scaffold(
            modifier = Modifier.fillMaxSize().padding(top = topPadding),
            topBar = {
                AlternativeSignInBar(coroutineScope, cloudLoginCallback, environmentViewModel, alternativeEnvironment)
            },
            backgroundColor = Color.Transparent
        ) {
            // Builds the content lambda from all the shared states and calls it at once with the
            // Scaffold's padding values.
            AlternativeSignInContentLambda(configuration, alternativeEnvironment, model, identityProviderState, identityProviderErrorRes, coroutineScope, environmentViewModel, apiServerState, apiServerErrorRes, clientIdState, clientIdErrorRes)(it)
        }
    }

}

/**
 * Starts from the default environment and overrides only the API server, issuer, client ID and
 * certificate flag, so all other fields keep their defaults. Text is parsed as typed, without
 * trimming or validation.
 */
fun createCurrentEnvironment(environmentViewModel: IEnvironmentViewModel, alternativeEnvironment: AlternativeEnvironmentDataHolder): Environment {
    val defaultEnvironment = environmentViewModel.createDefaultEnvironment()

    val apiEndpoint = Uri.parse(alternativeEnvironment.apiEndpoint.value.text)
    val clientId = alternativeEnvironment.clientId.value.text
    val url = Uri.parse(alternativeEnvironment.identityProvider.value.text)
    val allowInvalidCertificates = alternativeEnvironment.allowInvalidCertificate.value

    return defaultEnvironment.copy(
        apiServer = apiEndpoint,
        issuer = url,
        clientID = clientId,
        allowInvalidCertificates = allowInvalidCertificates,
    )
}

/**
 * Builds the environment from the holder's current text and hands it to the view model; being
 * suspend, it must be called from a coroutine.
 */
suspend fun saveCurrentEnvironment(environmentViewModel: IEnvironmentViewModel, alternativeEnvironment: AlternativeEnvironmentDataHolder) {
    val environment = createCurrentEnvironment(environmentViewModel, alternativeEnvironment)
    environmentViewModel.saveAlternativeEnvironment(environment)
}

@Composable
fun CustomTextField(
    label: String,
    modifier: Modifier = Modifier,
    fieldValueState: MutableState<TextFieldValue>,
    validationState: AlternativeFormValidationViewModel.ValidationState,
    errorMessageResId: Int?,
    onValueChanged: (value: String) -> Unit,
) {


    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
    ) {
	    TextField(
	        value = fieldValueState.value,
	        onValueChange = {
                if (fieldValueState.value != it) {
                    // The new value is stored after the callback, whether or not it was called.
                    onValueChanged(it.text)
                }
                fieldValueState.value = it
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 3.dp),
	        label = { Text(label) },
	        trailingIcon = {
                if (validationState == AlternativeFormValidationViewModel.ValidationState.LOADING) {
                    // Shown only while validation is LOADING; other states leave the trailing icon
                    // empty.
                    CircularProgressIndicator(modifier = Modifier.padding(4.dp))
                }
            },
	        isError = !validationState.isStateValid(),
	        singleLine = true,
	        colors = TextFieldDefaults.textFieldColors(
                backgroundColor = Color.White,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent
            )
	    )

        // The message needs both a resource id and a state other than VALID, so a LOADING state
        // with an id also shows it.
        if (errorMessageResId != null) {

            if (validationState != AlternativeFormValidationViewModel.ValidationState.VALID) {

                Text(
                    stringResource(id = errorMessageResId),
                    modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 8.dp),
                    color = MaterialTheme.colors.error,
                    style = MaterialTheme.typography.caption
                )
            }
        }
    }

}

@Preview
@Composable
fun DefaultAlternativeSignInScreenPreview()
{
    // Preview with an empty login callback; it still reads the user state from localUserState.
    AlternativeSignInScreen() { }
}
