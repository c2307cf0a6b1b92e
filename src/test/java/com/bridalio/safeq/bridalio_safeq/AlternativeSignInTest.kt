package com.bridalio.safeq.bridalio_safeq

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIns

@RunWith(RobolectricTestRunner::class)
class AlternativeSignInTest {
    @get:Rule val compose = createEmptyComposeRule()

    @get:Rule val standIns = StandInsRule()

    /**
     * The test tag sits on an ancestor of the text field, so the field is found below it. Clearing
     * first makes each call replace the old value.
     */
    private fun ComposeTestRule.type(tag: String, text: String) {
        val field = onNode(hasSetTextAction() and hasAnyAncestor(hasTestTag(tag)))
        field.performTextClearance()
        field.performTextInput(text)
    }

    /**
     * Waiting for a form label afterwards ensures the fields exist before the first type call.
     */
    private fun ComposeTestRule.openForm() {
        waitForText("Use an alternative login")
        onNodeWithText("Use an alternative login").performClick()
        waitForText("Identity provider URL")
    }

    @Test fun signsInWithTheTypedEnvironmentAndItsPrintServer() {
        StandIns.printServer.addJob("jdoe", "typed-environment.pdf", "waiting")
        val scenario = launchApp()
        compose.openForm()
        compose.type("Idm URL", StandIns.identityProvider.issuer("custom"))
        compose.type("API endpoint", "https://localhost:18444")
        compose.type("Client ID", "safeq-app")
        // onNode needs exactly one match, so this breaks if the form gains a second toggleable
        // node. It is the same toggle that clears the certificate error in the next test.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        // Sign in becomes enabled only after the form is validated asynchronously, so this polls
        // until assertIsEnabled stops throwing, up to TIMEOUT.
        compose.waitUntil(TIMEOUT) { runCatching { compose.onNodeWithText("Sign in").assertIsEnabled() }.isSuccess }
        compose.onNodeWithText("Sign in").performScrollTo().performClick()
        compose.answerBrowser(scenario)
        compose.waitForText("typed-environment.pdf")
    }

    @Test fun eachFieldShowsTheMessageForItsCauseAndTheSavedFormComesBack() {
        launchApp()
        compose.openForm()
        // An empty form shows the required-field message and keeps Sign in disabled.
        compose.waitForText("This field cannot be empty")
        compose.onNodeWithText("Sign in").assertIsNotEnabled()

        // Nothing listens on port 1, so this gives the unreachable message.
        compose.type("Idm URL", "https://localhost:1/realms/none")
        compose.waitForText("The server cannot be reached")
        compose.type("Idm URL", StandIns.identityProvider.issuer("europe"))
        compose.waitForText("The server's certificate is not valid")
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.waitForNoText("The server's certificate is not valid")
        // This address answers but is not an identity provider, which gives the unexpected-answer
        // message.
        compose.type("Idm URL", "https://localhost:18444")
        compose.waitForText("The server did not answer as expected")
        compose.type("Idm URL", StandIns.identityProvider.issuer("europe"))
        compose.type("API endpoint", "https://localhost:18444")
        compose.type("Client ID", "safeq-app")
        compose.waitUntil(TIMEOUT) { runCatching { compose.onNodeWithText("Sign in").assertIsEnabled() }.isSuccess }

        // Leaving the form and reopening it must bring back the issuer and client ID typed above.
        compose.onNodeWithContentDescription("Back to sign in").performClick()
        compose.waitForText("Welcome")
        compose.openForm()
        compose.waitForText(StandIns.identityProvider.issuer("europe"))
        compose.waitForText("safeq-app")
        compose.waitUntil(TIMEOUT) { runCatching { compose.onNodeWithText("Sign in").assertIsEnabled() }.isSuccess }

        // An invalid value and its error message must also come back after reopening.
        compose.type("API endpoint", "https://localhost:1")
        compose.waitForText("The server cannot be reached")
        compose.onNodeWithContentDescription("Back to sign in").performClick()
        compose.waitForText("Welcome")
        compose.openForm()
        compose.waitForText("The server cannot be reached")
    }
}
