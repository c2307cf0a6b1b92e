package com.bridalio.safeq.bridalio_safeq

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start, as the README's start command runs it: saves a screenshot of the first screen
 * under target/ and prints the texts on it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @get:Rule val standIns = StandInsRule()

    @Test fun launcherShowsStandardSignInWithTheEnvironments() {
        launchApp()
        compose.waitForText("Welcome")
        compose.onNodeWithText("Sign in").assertExists()
        compose.onNodeWithText("Use an alternative login").assertExists()
        compose.onNodeWithText("Europe").assertExists()
        compose.onNodeWithText("America").assertExists()

        val texts = mutableListOf<String>()
        // Walks the unmerged semantics tree depth first and collects every Text entry. A merged
        // tree could fold child texts into their parents.
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.children.forEach(::collect)
        }
        collect(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("Texts on the first screen: $texts")
        // The path is relative to the test's working directory, and target/app must already exist
        // for outputStream to open.
        val screenshot = File("target/app/start-screen.png")
        screenshot.outputStream().use {
            // PNG is lossless, so Android ignores the quality value of 100.
            compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("Screenshot: ${screenshot.absolutePath}")
        // Passes only if Welcome was among the texts gathered from the unmerged tree.
        assertTrue(texts.contains("Welcome"))
    }
}
