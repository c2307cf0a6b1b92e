package com.bridalio.safeq.bridalio_safeq

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIns

@RunWith(RobolectricTestRunner::class)
class ShareToAppTest {
    @get:Rule val compose = createEmptyComposeRule()

    @get:Rule val standIns = StandInsRule()

    /** A SEND intent, routed to its activity by the manifest as Android routes it. */
    private fun share(name: String?, type: String): ActivityScenario<Activity> {
        val intent = Intent(Intent.ACTION_SEND).setType(type).setPackage(context.packageName)
        if (name != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(context.cacheDir, name).apply { writeText("shared $name") }))
        }
        val target = context.packageManager.queryIntentActivities(intent, 0).single().activityInfo
        return launch(intent.setClassName(target.packageName, target.name))
    }

    @Test fun signedOutUserSignsInThenTheSharedFileIsUploaded() {
        val scenario = share("shared.pdf", "application/pdf")
        compose.signIn(scenario)
        compose.waitUntil(TIMEOUT) {
            var finishing = false
            scenario.onActivity { finishing = it.isFinishing }
            finishing
        }
        assertEquals(listOf("shared.pdf" to "waiting"), StandIns.printServer.jobsOf("jdoe").map { it.name to it.status })
    }

    @Test fun unsupportedTypeAndMissingFileEndInTheirMessages() {
        val first = share("archive.zip", "application/zip")
        compose.signIn(first)
        compose.waitForText("This type of file cannot be printed")
        first.close()

        share(null, "application/pdf")
        compose.waitForText("Nothing to print was shared")
        assertEquals(emptyList<String>(), StandIns.printServer.jobsOf("jdoe").map { it.name })
    }
}
