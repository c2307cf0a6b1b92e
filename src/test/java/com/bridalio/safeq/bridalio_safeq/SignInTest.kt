package com.bridalio.safeq.bridalio_safeq

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.bridalio.safeq.bridalio_safeq.storage.secure.EncryptedDataStorage
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIns

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule val compose = createEmptyComposeRule()

    @get:Rule val standIns = StandInsRule()

    @Test fun signsInThroughTheRegionSheetAndIsRestoredEncryptedAtTheNextStart() {
        val scenario = launchApp()
        compose.waitForText("Sign in")
        compose.onNodeWithText("Sign in").performClick()
        compose.waitForText("Cancel")
        compose.onNodeWithText("Cancel").performClick()
        compose.signIn(scenario, "America")
        compose.waitForText("My print jobs")

        val stored = context.getSharedPreferences(EncryptedDataStorage.PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getString("AUTH_STATE", null)!!
        assertFalse(stored.contains("refresh_token"))

        scenario.close()
        launchApp()
        compose.waitForText("My print jobs")
        compose.onNodeWithText("Welcome").assertDoesNotExist()
    }

    @Test fun storedSignInThatCannotBeReadLeadsToSignIn() {
        context.getSharedPreferences(EncryptedDataStorage.PREFERENCES_NAME, Context.MODE_PRIVATE)
            .edit().putString("AUTH_STATE", "not sealed").commit()
        launchApp()
        compose.waitForText("Sign in")
    }

    @Test fun failedSignInShowsTheErrorUntilGotIt() {
        launchApp()
        StandIns.identityProvider.stop()
        compose.waitForText("Sign in")
        compose.onNodeWithText("Sign in").performClick()
        compose.waitForText("Europe")
        compose.onNodeWithText("Europe").performClick()
        compose.waitForText("Metadata Download Error", substring = true)
        compose.onNodeWithText("Got it").performClick()
        compose.waitForNoText("Got it")
        compose.onNodeWithText("Welcome").assertExists()
    }

    @Test fun thirdTapOnTheLogoTogglesDeveloperEnvironmentsAndIsKept() {
        val scenario = launchApp()
        compose.waitForText("Welcome")
        compose.onNodeWithText("Development").assertDoesNotExist()
        repeat(3) { compose.onNodeWithContentDescription("Product logo").performClick() }
        compose.waitForText("Development")

        scenario.close()
        launchApp()
        compose.waitForText("Development")
        repeat(2) { compose.onNodeWithContentDescription("Product logo").performClick() }
        compose.onNodeWithText("Development").assertExists()
        compose.onNodeWithContentDescription("Product logo").performClick()
        compose.waitForNoText("Development")
    }
}
