/*
 * Bridges the activity result API to coroutines. A launcher registered at construction resumes the
 * suspended invoke call with the result's data, or with an empty Intent when there is none.
 */
package com.bridalio.safeq.bridalio_safeq.authentication

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Starts an intent for a result in the given activity and resumes with the result's data.
 */
class ActivityCallback(activity: ComponentActivity) {
    private var continuation: Continuation<Intent>? = null

    /**
     * A random key keeps several instances from sharing a registry entry.
     */
    private val launcher: ActivityResultLauncher<Intent> = activity.activityResultRegistry.register(
        "activity_callback_${UUID.randomUUID()}",
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        continuation?.resume(result.data ?: Intent())
        // Cleared so that a later result cannot resume the same continuation twice.
        continuation = null
    }

    suspend operator fun invoke(intent: Intent): Intent = suspendCoroutine { result ->
        continuation = result
        launcher.launch(intent)
    }

    /**
     * The launcher is registered without a lifecycle owner, so it has to be removed by hand.
     */
    fun unregister() {
        launcher.unregister()
    }
}
