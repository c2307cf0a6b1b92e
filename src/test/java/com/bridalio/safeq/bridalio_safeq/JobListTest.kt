package com.bridalio.safeq.bridalio_safeq

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIns
import stubs.StubUser

@RunWith(RobolectricTestRunner::class)
class JobListTest {
    @get:Rule val compose = createEmptyComposeRule()

    @get:Rule val standIns = StandInsRule()

    @Test fun eachTabShowsTheSignedInUsersJobsOnly() {
        StandIns.printServer.addJob("jdoe", "report.pdf", "waiting")
        StandIns.printServer.addJob("jdoe", "invoice.pdf", "printed")
        StandIns.printServer.addJob("asmith", "other-user.pdf", "waiting")
        val scenario = launchApp()
        compose.signIn(scenario)
        compose.waitForText("report.pdf")
        compose.onNodeWithText("other-user.pdf").assertDoesNotExist()
        compose.onNodeWithText("Printed").performClick()
        compose.waitForText("invoice.pdf")
        compose.onNodeWithText("Favorite").performClick()
        compose.waitForText("No favorite jobs")
        scenario.close()

        val printServer = StandIns.printServer
        StandIns.start(StubUser("asmith", "Alex", "Smith"))
        StandIns.printServer.addJob("asmith", "other-user.pdf", "waiting")
        context.getSharedPreferences("secured_data", 0).edit().clear().commit()
        val other = launchApp()
        compose.signIn(other)
        compose.waitForText("other-user.pdf")
        compose.onNodeWithText("report.pdf").assertDoesNotExist()
        check(printServer !== StandIns.printServer)
    }
}
