/*
 * Builds the sign-in screen in Compose. A loading wrapper shows a cloud card over a layout whose
 * sign-in button either signs in straight away or opens a bottom sheet for picking a region.
 * Choosing an environment runs one coroutine that saves it, selects it and then calls signIn.
 * While the user state is Loading, the outer composable hands that flag to LoadingContent. The
 * layout switches between a row and a column by orientation, and a triple tap on the logo toggles
 * developer mode through the environment view model, which is read from a composition local like
 * the user view model.
 */
package com.bridalio.safeq.bridalio_safeq.ui

import android.content.res.Configuration
import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalio.safeq.bridalio_safeq.R
import com.bridalio.safeq.bridalio_safeq.UserState
import com.bridalio.safeq.bridalio_safeq.configuration.Environment
import com.bridalio.safeq.bridalio_safeq.data.IEnvironmentViewModel
import com.bridalio.safeq.bridalio_safeq.data.IUserViewModel
import com.bridalio.safeq.bridalio_safeq.data.localAppEnvironmentState
import com.bridalio.safeq.bridalio_safeq.data.localUserState
import com.bridalio.safeq.bridalio_safeq.ui.widgets.Clouds
import com.bridalio.safeq.bridalio_safeq.ui.widgets.LoadingContent
import com.bridalio.safeq.bridalio_safeq.ui.widgets.SignInButton
import com.bridalio.safeq.bridalio_safeq.ui.widgets.SignInScreenLogo
import kotlinx.coroutines.launch

@Composable
fun StandardSignInScreen(
    environments: List<Environment>,
    alternativeLoginCallback: () -> Unit
) {
    val userState: IUserViewModel = localUserState.current
    // collectAsState recomposes on every emission of the user state flow; only UserState.Loading
    // sets the flag, and any other state gives false.
    val isLoading =
        userState.userState.collectAsState().value is UserState.Loading

    LoadingContent(isLoading) {
        Card {
            Clouds()
            StandardSignInScreenLayout(
                environments = environments,
                alternativeLoginCallback = alternativeLoginCallback,
            )
        }
    }
}

@Composable
fun StandardSignInScreenLayout(
    environments: List<Environment>,
    alternativeLoginCallback: () -> Unit
) {
    // The sheet starts collapsed, and with a peek height of 0 it stays fully hidden until the
    // sign-in button expands it.
    val scaffoldState =
        rememberBottomSheetScaffoldState(
            bottomSheetState = rememberBottomSheetState(
                BottomSheetValue.Collapsed
            )
        )
    val coroutineScope = rememberCoroutineScope()
    val environmentState: IEnvironmentViewModel = localAppEnvironmentState.current
    val userState: IUserViewModel = localUserState.current
    val orientation = LocalConfiguration.current.orientation
    // Top padding is 50dp in landscape; portrait and any other orientation value get 150dp.
    val paddingVertical = if (orientation == Configuration.ORIENTATION_LANDSCAPE) 50.dp else 150.dp
    // The three calls run in order inside one launched coroutine, so the environment is saved and
    // selected before signIn starts. Each invocation launches its own coroutine.
    val setEnvironment: (Environment) -> Unit = { environment ->
        coroutineScope.launch {
            environmentState.saveCloudEnvironment(environment)
            environmentState.selectEnvironment(environment)
            userState.signIn()
        }
    }

    BottomSheetScaffold(
        sheetContent = {
            BottomSheetContent(
                environments = environments,
                setRegion = setEnvironment,
                onCancel = {
                    coroutineScope.launch {
                        // collapse is a suspending animation, so it needs a coroutine; the same
                        // holds for expand below.
                        scaffoldState.bottomSheetState.collapse()
                    }
                }
            )
        },
        scaffoldState = scaffoldState,
        sheetPeekHeight = 0.dp,
        backgroundColor = Color.Transparent
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth()
                .padding(paddingValues = paddingValues)
                .padding(horizontal = 25.dp)
                .padding(top = paddingVertical)
        ) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                RowScreenContent(environmentViewModel = environmentState)
            } else {
                // The weight is created in this Column's scope and passed down, so the Spacer
                // inside ColumnScreenContent takes the leftover height and pushes the welcome text
                // towards the button.
                ColumnScreenContent(
                    environmentViewModel = environmentState,
                    modifier = Modifier.weight(1f)
                )
            }

            SignInButton(
                modifier = Modifier.testTag("Sign In button")
            ) {
                // A single environment signs in directly, otherwise let the user pick a region
                if (environments.size == 1) {
                    setEnvironment(environments.first())
                } else {
                    // Reached for zero environments as well as for two or more. An empty list
                    // still opens the sheet, and SelectRegionMenu gets an empty list.
                    coroutineScope.launch {
                        scaffoldState.bottomSheetState.expand()
                    }
                }
            }

            // Calls only the alternative callback, with no environment chosen and no signIn.
            ClickableText(
                text = AnnotatedString(stringResource(R.string.alternative_login_button)),
                modifier = Modifier
                    .padding(20.dp)
                    .align(alignment = Alignment.CenterHorizontally),
                style = TextStyle(color = colorResource(id = R.color.function), fontSize = 13.sp),
                onClick = { alternativeLoginCallback() },
            )
        }
    }
}

@Composable
fun BottomSheetContent(
    environments: List<Environment>,
    setRegion: (Environment) -> Unit,
    onCancel: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        // setRegion is the layout's setEnvironment, so a region picked here is saved, selected and
        // then used to sign in.
        SelectRegionMenu(environments, setRegion, onCancel)
    }
}

@Composable
fun ColumnScreenContent(
    environmentViewModel: IEnvironmentViewModel,
    modifier: Modifier = Modifier
) {
    // Each triple tap reads the current developer mode flag and writes its negation, so two triple
    // taps restore the first value.
    SignInScreenLogo(
        onTripleClick = {
            environmentViewModel.setDeveloperModeEnabled(
                !environmentViewModel.isDeveloperModeEnabled()
            )
        },
        modifier = Modifier.fillMaxWidth()
    )

    // Uses the caller's modifier. With the default Modifier the spacer has no size, and with a
    // weight it absorbs the spare vertical space.
    Spacer(modifier = modifier)

    WelcomeText(
        modifier = Modifier.padding(bottom = 40.dp)
    )
}

@Composable
fun RowScreenContent(
    environmentViewModel: IEnvironmentViewModel
) {
    Row(
        Modifier
            .padding(bottom = 40.dp)
            .padding(horizontal = 40.dp)
    ) {
        SignInScreenLogo(
            onTripleClick = {
                environmentViewModel.setDeveloperModeEnabled(
                    !environmentViewModel.isDeveloperModeEnabled()
                )
            },
            modifier = Modifier.padding(start = 20.dp)
        )

        // The weighted spacer fills the row's free width, pushing the welcome text to the end and
        // away from the logo.
        Spacer(modifier = Modifier.weight(1f))

        WelcomeText(
            modifier = Modifier.align(alignment = Alignment.CenterVertically)
        )
    }
}

@Composable
private fun WelcomeText(
    modifier: Modifier = Modifier
) {
    // Title and message are stacked: a bold h6 title with 10dp vertical padding, then a light 13sp
    // message.
    Column(modifier = modifier) {
        Text(
            text = stringResource(R.string.welcome_text),
            modifier = Modifier.padding(vertical = 10.dp),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.h6
        )

        Text(
            text = stringResource(R.string.welcome_message),
            fontSize = 13.sp,
            fontWeight = FontWeight.Light
        )
    }
}

@Preview
@Composable
fun DefaultStandardSignInScreenPreview() {
    // The preview passes a single environment, so its sign-in button would sign in directly
    // instead of opening the region sheet.
    StandardSignInScreen(
        environments = listOf(
            Environment(
                "Demo",
                true,
                Uri.parse("https://internet.com"),
                Uri.parse("https://internet.com"),
                "client",
                Uri.parse("https://internet.com"),
                Uri.parse("https://internet.com"),
                "jobs:create"
            )
        ),
        alternativeLoginCallback = {}
    )
}
