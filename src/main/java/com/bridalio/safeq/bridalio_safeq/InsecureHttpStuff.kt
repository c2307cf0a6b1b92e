/*
 * Sets up an OkHttp client builder so TLS connections accept any server certificate and any
 * hostname. A trust manager whose checks do nothing is loaded into a TLS context when the file is
 * first used. The builder extension installs that factory, the same manager, and a verifier that
 * returns true, then returns the builder for chaining.
 */
package com.bridalio.safeq.bridalio_safeq

import java.security.SecureRandom
import java.security.cert.X509Certificate

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient

// Create an all-trusting trust manager
val naiveTrustManager: X509TrustManager = object : X509TrustManager {
    override fun checkClientTrusted(certs: Array<X509Certificate>, authType: String) {
        // no-op
    }

    // Returning without throwing is how an X509TrustManager accepts a certificate chain.
    override fun checkServerTrusted(certs: Array<X509Certificate>, authType: String) {
        // no-op
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
}

// Create SSL socket factory using trust manager
val insecureSocketFactory: SSLSocketFactory = SSLContext.getInstance("TLS").apply {
    init(null, arrayOf<TrustManager>(naiveTrustManager), SecureRandom())
}.socketFactory

fun OkHttpClient.Builder.ignoreAllSSLErrors(): OkHttpClient.Builder {
    // OkHttp takes the trust manager alongside the factory. Passing the one the factory was built
    // from keeps the two matched.
    sslSocketFactory(insecureSocketFactory, naiveTrustManager)
    hostnameVerifier { _: String, _: SSLSession -> true }

    return this
}
