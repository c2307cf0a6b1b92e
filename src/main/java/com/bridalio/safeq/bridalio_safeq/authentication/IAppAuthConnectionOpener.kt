/*
 * Opens the HttpURLConnection used by AppAuth and by the API reachability check, with 15-second
 * connect and read timeouts and with redirects not followed.
 */
package com.bridalio.safeq.bridalio_safeq.authentication

import android.net.Uri
import com.bridalio.safeq.bridalio_safeq.insecureSocketFactory
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import javax.net.ssl.HttpsURLConnection

interface IAppAuthConnectionOpener {
    operator fun invoke(uri: Uri, trustAllCertificates: Boolean): HttpURLConnection
}

class AppAuthConnectionOpener @Inject constructor() : IAppAuthConnectionOpener {
    override fun invoke(uri: Uri, trustAllCertificates: Boolean): HttpURLConnection {
        val connection = URL(uri.toString()).openConnection() as HttpURLConnection
        // Only HTTPS connections are affected: they get insecureSocketFactory and a host name
        // verifier that accepts every name.
        if (trustAllCertificates && connection is HttpsURLConnection) {
            connection.sslSocketFactory = insecureSocketFactory
            connection.setHostnameVerifier { _, _ -> true }
        }
        connection.connectTimeout = TIMEOUT_MILLIS
        connection.readTimeout = TIMEOUT_MILLIS
        // A redirect comes back as its own 3xx response.
        connection.instanceFollowRedirects = false
        return connection
    }

    companion object {
        const val TIMEOUT_MILLIS = 15_000
    }
}
