/*
 * Describes one sign-in environment and converts it to and from JSON with matching keys, so a
 * saved environment round-trips.
 */
package com.bridalio.safeq.bridalio_safeq.configuration

import android.net.Uri
import org.json.JSONObject

/**
 * A sign-in environment: the identity provider (issuer) and the print server (apiServer) it uses.
 * Developer environments are offered only while developer mode is on.
 */
data class Environment(
    val name: String,
    val allowInvalidCertificates: Boolean,
    val apiServer: Uri,
    @get:JvmName("issuerUri") val issuer: Uri,
    val clientID: String,
    val redirect: Uri,
    val postLogoutRedirect: Uri,
    val scope: String,
    val developer: Boolean = false
) {
    /**
     * The issuer property's JVM getter is renamed to issuerUri, which leaves the name getIssuer
     * free for this method.
     */
    fun getIssuer(): Uri = issuer

    fun getRedirectUri(): Uri = redirect

    fun getPostLogoutRedirectUri(): Uri = postLogoutRedirect

    /**
     * redirect and postLogoutRedirect are written under the keys redirectUri and
     * postLogoutRedirectUri, the names fromJson reads.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("name", name)
        .put("allowInvalidCertificates", allowInvalidCertificates)
        .put("apiServer", apiServer.toString())
        .put("issuer", issuer.toString())
        .put("clientID", clientID)
        .put("redirectUri", redirect.toString())
        .put("postLogoutRedirectUri", postLogoutRedirect.toString())
        .put("scope", scope)
        .put("developer", developer)

    companion object {
        // A missing allowInvalidCertificates or developer reads as false through optBoolean; any
        // other missing key makes getString throw a JSONException.
        fun fromJson(json: JSONObject) = Environment(
            json.getString("name"),
            json.optBoolean("allowInvalidCertificates"),
            Uri.parse(json.getString("apiServer")),
            Uri.parse(json.getString("issuer")),
            json.getString("clientID"),
            Uri.parse(json.getString("redirectUri")),
            Uri.parse(json.getString("postLogoutRedirectUri")),
            json.getString("scope"),
            json.optBoolean("developer")
        )
    }
}
