// Stand-in for the identity provider (a sign-in service, not rebuilt): OpenID Connect discovery,
// an authorization endpoint that signs in the one user it was started with, a token endpoint that
// issues and refreshes HS256-signed JWTs, and an end-session endpoint. Every path under
// /realms/<realm> is a realm of its own, so each environment has its issuer.
package stubs

import com.sun.net.httpserver.HttpExchange
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

data class StubUser(val username: String, val givenName: String, val familyName: String)

class IdentityProviderStub(
    private val user: StubUser,
    private val port: Int = PORT,
    private val clientIds: Set<String> = setOf("safeq-app")
) : StubHttpsServer(port) {
    private class Grant(val realm: String, val clientId: String, val redirectUri: String, val nonce: String?, val challenge: String?)

    private val key = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val codes = ConcurrentHashMap<String, Grant>()
    private val refreshTokens = ConcurrentHashMap<String, Grant>()

    /** Usernames whose session was ended through the end-session endpoint. */
    val endedSessions: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    fun issuer(realm: String) = "https://localhost:$port/realms/$realm"

    override fun handle(exchange: HttpExchange) {
        val parts = exchange.requestURI.path.removePrefix("/realms/").split("/", limit = 2)
        if (parts.size < 2) return respond(exchange, 404, "{}")
        val (realm, endpoint) = parts
        val query = StubHttpsServer.parameters(exchange.requestURI.rawQuery)
        when (endpoint) {
            ".well-known/openid-configuration" -> respond(exchange, 200, discovery(realm).toString())
            "certs" -> respond(exchange, 200, """{"keys":[]}""")
            "auth" -> authorize(exchange, realm, query)
            "token" -> token(exchange, realm, StubHttpsServer.parameters(exchange.requestBody.bufferedReader().readText()))
            "logout" -> endSession(exchange, query)
            else -> respond(exchange, 404, "{}")
        }
    }

    private fun discovery(realm: String) = JSONObject()
        .put("issuer", issuer(realm))
        .put("authorization_endpoint", issuer(realm) + "/auth")
        .put("token_endpoint", issuer(realm) + "/token")
        .put("end_session_endpoint", issuer(realm) + "/logout")
        .put("jwks_uri", issuer(realm) + "/certs")
        .put("response_types_supported", JSONArray(listOf("code")))
        .put("subject_types_supported", JSONArray(listOf("public")))
        .put("id_token_signing_alg_values_supported", JSONArray(listOf("HS256")))
        .put("code_challenge_methods_supported", JSONArray(listOf("S256")))

    private fun authorize(exchange: HttpExchange, realm: String, query: Map<String, String>) {
        val redirectUri = query["redirect_uri"] ?: return respond(exchange, 400, """{"error":"invalid_request"}""")
        val state = query["state"]?.let { "&state=" + encode(it) } ?: ""
        if (query["client_id"] !in clientIds) {
            return redirect(exchange, "$redirectUri?error=unauthorized_client$state")
        }
        if (query["response_type"] != "code") {
            return redirect(exchange, "$redirectUri?error=unsupported_response_type$state")
        }
        val code = UUID.randomUUID().toString()
        codes[code] = Grant(realm, query["client_id"]!!, redirectUri, query["nonce"], query["code_challenge"])
        redirect(exchange, "$redirectUri?code=$code$state")
    }

    private fun token(exchange: HttpExchange, realm: String, form: Map<String, String>) {
        val grant = when (form["grant_type"]) {
            "authorization_code" -> codes.remove(form["code"] ?: "")?.takeIf {
                it.realm == realm && it.clientId == form["client_id"] && it.redirectUri == form["redirect_uri"] &&
                    (it.challenge == null || it.challenge == challengeOf(form["code_verifier"] ?: ""))
            }
            "refresh_token" -> refreshTokens[form["refresh_token"] ?: ""]?.takeIf { it.realm == realm }
                ?.let { Grant(it.realm, it.clientId, it.redirectUri, null, null) }
            else -> null
        } ?: return respond(exchange, 400, """{"error":"invalid_grant"}""")
        val refreshToken = UUID.randomUUID().toString()
        refreshTokens[refreshToken] = grant
        val response = JSONObject()
            .put("access_token", jwt(claims(grant).put("typ", "Bearer")))
            .put("id_token", jwt(claims(grant).put("typ", "ID").apply { grant.nonce?.let { put("nonce", it) } }))
            .put("refresh_token", refreshToken)
            .put("token_type", "Bearer")
            .put("expires_in", LIFETIME_SECONDS)
            .put("scope", "openid profile")
        respond(exchange, 200, response.toString())
    }

    private fun endSession(exchange: HttpExchange, query: Map<String, String>) {
        query["id_token_hint"]?.let(::verify)?.let { endedSessions.add(it.getString("preferred_username")) }
        val target = query["post_logout_redirect_uri"] ?: return respond(exchange, 200, "{}")
        redirect(exchange, target + (query["state"]?.let { "?state=" + encode(it) } ?: ""))
    }

    private fun claims(grant: Grant): JSONObject {
        val now = System.currentTimeMillis() / 1000
        return JSONObject()
            .put("iss", issuer(grant.realm))
            .put("sub", user.username)
            .put("aud", grant.clientId)
            .put("iat", now)
            .put("exp", now + LIFETIME_SECONDS)
            .put("preferred_username", user.username)
            .put("given_name", user.givenName)
            .put("family_name", user.familyName)
    }

    private fun jwt(claims: JSONObject): String {
        val body = base64("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." + base64(claims.toString().toByteArray())
        return body + "." + base64(sign(body))
    }

    /**
     * The claims of a token that this identity provider signed and that has not expired, else null.
     */
    fun verify(token: String): JSONObject? {
        val parts = token.split(".")
        if (parts.size != 3) return null
        if (!MessageDigest.isEqual(base64(sign(parts[0] + "." + parts[1])).toByteArray(), parts[2].toByteArray())) return null
        val claims = JSONObject(String(Base64.getUrlDecoder().decode(parts[1])))
        return claims.takeIf { it.getLong("exp") > System.currentTimeMillis() / 1000 }
    }

    private fun sign(data: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(data.toByteArray())

    private fun challengeOf(verifier: String) =
        base64(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))

    private fun base64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun encode(value: String) = java.net.URLEncoder.encode(value, "UTF-8")

    companion object {
        const val PORT = 18443
        const val LIFETIME_SECONDS = 3600L
    }
}
