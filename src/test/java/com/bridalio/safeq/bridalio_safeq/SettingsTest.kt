package com.bridalio.safeq.bridalio_safeq

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIns

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val compose = createEmptyComposeRule()

    @get:Rule val standIns = StandInsRule()

    private fun signInAndOpenSettings() = launchApp().also { scenario ->
        compose.signIn(scenario)
        compose.waitForText("My print jobs")
        compose.onNodeWithContentDescription("Settings").performClick()
    }

    @Test fun settingsShowTheUserAndLogOutEndsTheSession() {
        val scenario = signInAndOpenSettings()
        compose.waitForText("Jane Doe")
        compose.onNodeWithContentDescription("Back to the job list").performClick()
        compose.waitForText("My print jobs")
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.waitForText("Log out")
        compose.onNodeWithText("Log out").performClick()
        compose.answerBrowser(scenario)
        compose.waitForText("Welcome")
        assertEquals(listOf("jdoe"), StandIns.identityProvider.endedSessions)

        scenario.close()
        launchApp()
        compose.waitForText("Welcome")
    }

    @Test fun logOutWithoutTheIdentityProviderStillForgetsTheSession() {
        val scenario = signInAndOpenSettings()
        compose.waitForText("Log out")
        StandIns.identityProvider.stop()
        compose.onNodeWithText("Log out").performClick()
        compose.waitForText("Welcome")

        scenario.close()
        launchApp()
        compose.waitForText("Welcome")
        compose.onNodeWithText("My print jobs").assertDoesNotExist()
    }

    @Test fun acknowledgementsListTheLibrariesAndGoBackTwice() {
        signInAndOpenSettings()
        compose.waitForText("Acknowledgements")
        compose.onNodeWithText("Acknowledgements").performClick()
        compose.waitForText("AboutLibraries Compose")
        compose.onNodeWithText("Activity Compose").assertExists()
        compose.onNodeWithContentDescription("Go back to Settings").performClick()
        compose.waitForText("Jane Doe")
        compose.onNodeWithContentDescription("Back to the job list").performClick()
        compose.waitForText("My print jobs")
    }
}
