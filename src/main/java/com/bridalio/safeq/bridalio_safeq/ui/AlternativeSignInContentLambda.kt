/*
 * Builds the scrollable Compose form for signing in to an alternative environment: an info text,
 * three validated text fields, a certificate switch and a sign-in button. The class takes every
 * dependency in its constructor and exposes a composable invoke that receives the surrounding
 * padding, so an instance can be called like a function. Field values live in states of the
 * AlternativeEnvironmentDataHolder. Each edit runs the matching validator on the view model with
 * the shared coroutine scope and environment view model. The button's enabled flag is collected
 * from the view model's formIsValid flow.
 */
package com.bridalio.safeq.bridalio_safeq.ui

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalio.safeq.bridalio_safeq.AlternativeFormValidationViewModel
import com.bridalio.safeq.bridalio_safeq.R
import com.bridalio.safeq.bridalio_safeq.data.IEnvironmentViewModel
import com.bridalio.safeq.bridalio_safeq.data.localUserState
import com.bridalio.safeq.bridalio_safeq.ui.theme.primary
import com.bridalio.safeq.bridalio_safeq.ui.widgets.SignInButton
import kotlinx.coroutines.CoroutineScope

/**
 * Each of the three fields gets a pair of States from the caller: a validation state and a string
 * resource ID for its error text. The configuration is read only for screen orientation.
 */
internal class AlternativeSignInContentLambda(
    private val configuration: Configuration,
    private val alternativeEnvironment: AlternativeEnvironmentDataHolder,
    private val validationViewModel: AlternativeFormValidationViewModel,
    private val identityProviderValidationState: State<AlternativeFormValidationViewModel.ValidationState>,
    private val identityProviderErrorResId: State<Int>,
    private val coroutineScope: CoroutineScope,
    private val environmentViewModel: IEnvironmentViewModel,
    private val apiServerValidationState: State<AlternativeFormValidationViewModel.ValidationState>,
    private val apiServerErrorResId: State<Int>,
    private val clientIdValidationState: State<AlternativeFormValidationViewModel.ValidationState>,
    private val clientIdErrorResId: State<Int>,
) {
/**
 * Lays out the form inside the given padding. It reads the holder's states directly, so switch
 * changes and field values made elsewhere show up on the next recomposition.
 */
@Composable
operator fun invoke(paddingValues: PaddingValues) {
    // The validation states are State holders; their values are read where each field is built,
    // so a change in any validation result recomposes this content.
    val scrollState = rememberScrollState()
    // In landscape, the spacing around the info text is 17dp above and 10dp below, 27dp in all. In
    // portrait it is 50dp and 30dp, 80dp in all, which leaves less room for the fields when the
    // screen is short.
    val topSpacerBeforeInfoText = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 17.dp else 50.dp
    val spacerAfterInfoText = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 10.dp else 30.dp
    // The scaffold padding is applied first, then 25dp on the sides and at the bottom.
    // verticalScroll comes last, so the scrolling area sits inside all of that padding.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .padding(horizontal = 25.dp)
            .padding(bottom = 25.dp)
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.alternative_info),
            modifier = Modifier.padding(top = topSpacerBeforeInfoText, bottom = spacerAfterInfoText),
            fontSize = 13.sp,
            fontStyle = FontStyle.Normal
        )

        // Each field shows the latest validation state and error text for its own input. Its
        // change callback runs only that field's validator, so editing one field does not
        // revalidate the other two.
        CustomTextField(
            label = stringResource(id = R.string.identity_provider),
            modifier = Modifier
                .padding(top = 20.dp)
                .testTag("Idm URL"),
            fieldValueState = alternativeEnvironment.identityProvider,
            validationState = identityProviderValidationState.value,
            errorMessageResId = identityProviderErrorResId.value,
            onValueChanged = {
                validationViewModel.validateIdentityProviderURL(coroutineScope, environmentViewModel)
            }
        )
        CustomTextField(
            label = stringResource(id = R.string.api_endpoint),
            modifier = Modifier
                .padding(top = 20.dp)
                .testTag("API endpoint"),
            fieldValueState = alternativeEnvironment.apiEndpoint,
            validationState = apiServerValidationState.value,
            errorMessageResId = apiServerErrorResId.value,
            onValueChanged = {
                validationViewModel.validateApiServerURL(coroutineScope, environmentViewModel)
            }
        )
        CustomTextField(
            label = stringResource(id = R.string.client_id),
            modifier = Modifier
                .padding(top = 20.dp)
                .testTag("Client ID"),
            fieldValueState = alternativeEnvironment.clientId,
            validationState = clientIdValidationState.value,
            errorMessageResId = clientIdErrorResId.value,
            onValueChanged = {
                validationViewModel.validateClientId(coroutineScope, environmentViewModel)
            }
        )

        // The certificate label box takes 70% of the row's width. SpaceBetween pushes the switch
        // to the far end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp, bottom = 20.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.fillMaxWidth(fraction = 0.7f),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = stringResource(id = R.string.disable_certificate),
                    fontSize = 13.sp,
                    fontStyle = FontStyle.Normal,
                )
            }
            // The switch has no validator of its own. It writes the new value straight into the
            // holder and then calls formDataChanged so the view model can react to the changed
            // form data.
            Switch(
                checked = alternativeEnvironment.allowInvalidCertificate.value,
                onCheckedChange = {
                    alternativeEnvironment.allowInvalidCertificate.value = it
                    validationViewModel.formDataChanged()
                },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.primary,
                    checkedTrackColor = colorResource(R.color.function)
                )
            )

        }
        Spacer(modifier = Modifier.weight(1f))
        // The flow starts at false, so the button stays disabled until formIsValid emits its first
        // value.
        val isButtonEnabled by validationViewModel.formIsValid.collectAsState(initial = false)
        // The user is read from the composition local during composition and captured by the click
        // handler built below.
        val user = localUserState.current
        // The click handler is a new AlternativeSignInScreenLayoutSignIn object on every
        // recomposition. It gets the same scope, environment view model and holder as the fields,
        // plus the current user.
        SignInButton(
            enabled = isButtonEnabled,
            onClick = AlternativeSignInScreenLayoutSignIn(coroutineScope, environmentViewModel, alternativeEnvironment, user)
        )
    }
}
}
