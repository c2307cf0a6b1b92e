package com.bridalio.safeq.bridalio_safeq

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import stubs.BrowserStandIn
import stubs.StandIns

val context: Context get() = ApplicationProvider.getApplicationContext()

/** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
fun launchApp(): ActivityScenario<Activity> =
    ActivityScenario.launch(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)

fun <A : Activity> launch(intent: Intent): ActivityScenario<A> = ActivityScenario.launch(intent)

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(TIMEOUT) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitForNoText(text: String, substring: Boolean = false) =
    waitUntil(TIMEOUT) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }

/** Lets the browser stand-in answer what the activity started through ActivityCallback. */
fun ComposeTestRule.answerBrowser(scenario: ActivityScenario<*>) = waitUntil(TIMEOUT) {
    var answered = false
    scenario.onActivity { answered = BrowserStandIn.answer(it) }
    answered
}

/** Standard sign-in through the region sheet. */
fun ComposeTestRule.signIn(scenario: ActivityScenario<*>, region: String = "Europe") {
    waitForText("Sign in")
    onNodeWithText("Sign in").performClick()
    waitForText(region)
    onNodeWithText(region).performClick()
    answerBrowser(scenario)
}

/** Starts the stand-ins before each test and stops them after it. */
class StandInsRule : ExternalResource() {
    override fun before() = StandIns.start()

    override fun after() = StandIns.stop()
}

const val TIMEOUT = 20_000L
