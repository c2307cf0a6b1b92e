// Stand-in (not the real servers): the HTTPS base of the identity provider and print server
// stand-ins. It listens on localhost only, with a self-signed certificate that it makes itself
// with the JDK's keytool, so the environments that use it allow invalid certificates.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

abstract class StubHttpsServer(port: Int) {
    /**
     * Listens on localhost only, with a certificate that keytool makes on first use. That
     * certificate is self-signed for localhost and valid for two days. A client trusts it only
     * through clientContext or by accepting invalid certificates, unlike the certificates of a
     * real server.
     */
    private val server: HttpsServer = HttpsServer.create(InetSocketAddress("localhost", port), 0).apply {
        httpsConfigurator = HttpsConfigurator(serverContext)
        executor = Executors.newCachedThreadPool()
        createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                respond(exchange, 500, e.toString())
            } finally {
                exchange.close()
            }
        }
    }

    protected abstract fun handle(exchange: HttpExchange)

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    protected fun respond(exchange: HttpExchange, code: Int, body: String, contentType: String = "application/json") {
        val bytes = body.toByteArray()
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    protected fun redirect(exchange: HttpExchange, location: String) {
        exchange.responseHeaders.set("Location", location)
        exchange.sendResponseHeaders(302, -1)
    }

    companion object {
        private const val PASSWORD = "stand-in"

        private val keyStore: KeyStore by lazy {
            val file = File.createTempFile("stub-tls", ".p12").apply { delete(); deleteOnExit() }
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val process = ProcessBuilder(
                keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", file.path, "-storepass", PASSWORD, "-keypass", PASSWORD
            ).redirectErrorStream(true).start()
            check(process.waitFor() == 0) { process.inputStream.bufferedReader().readText() }
            KeyStore.getInstance("PKCS12", "SUN").apply { file.inputStream().use { load(it, PASSWORD.toCharArray()) } }
        }

        private val serverContext: SSLContext by lazy {
            val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, PASSWORD.toCharArray()) }
            SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
        }

        /**
         * Trusts the stand-ins' own certificate, as a browser whose user accepted it.
         */
        val clientContext: SSLContext by lazy {
            val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }
            SSLContext.getInstance("TLS").apply { init(null, trust.trustManagers, null) }
        }

        fun parameters(query: String?): Map<String, String> =
            query.orEmpty().split("&").filter { it.contains("=") }.associate {
                val (key, value) = it.split("=", limit = 2)
                URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
            }
    }
}
