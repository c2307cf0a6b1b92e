/*
 * Application class that starts Hilt dependency injection for the whole app.
 */
package com.bridalio.safeq.bridalio_safeq

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class SafeqApplication : Hilt_SafeqApplication()
