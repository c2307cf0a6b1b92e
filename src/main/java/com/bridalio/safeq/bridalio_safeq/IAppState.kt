package com.bridalio.safeq.bridalio_safeq

import androidx.compose.runtime.compositionLocalOf

val LocalAppState = compositionLocalOf<IAppState> {
    error("App State Context Not Found!")
}
