// Stand-in for the print server's API: each user's jobs by status (kept in memory) and uploads.
// It accepts only access tokens that the identity provider stand-in issued.
package stubs

import com.sun.net.httpserver.HttpExchange
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

class PrintServerStub(
    private val identityProvider: IdentityProviderStub,
    port: Int = PORT
) : StubHttpsServer(port) {
    class StoredJob(val id: String, val name: String, val status: String)

    private val jobs = ConcurrentHashMap<String, MutableList<StoredJob>>()

    fun jobsOf(username: String): List<StoredJob> = jobs[username].orEmpty().toList()

    /** The stand-in's own call: puts a job of the user's into a folder (waiting, printed, favorite). */
    fun addJob(username: String, name: String, status: String) {
        jobsList(username).add(StoredJob(UUID.randomUUID().toString(), name, status))
    }

    override fun handle(exchange: HttpExchange) {
        if (exchange.requestURI.path.trimEnd('/') != "/jobs") return respond(exchange, 404, "{}")
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val username = token?.let(identityProvider::verify)?.getString("preferred_username")
            ?: return respond(exchange, 401, """{"error":"unauthorized"}""")
        when (exchange.requestMethod) {
            "GET" -> {
                val status = StubHttpsServer.parameters(exchange.requestURI.rawQuery)["status"]
                val list = jobsOf(username).filter { it.status == status }.map(::toJson)
                respond(exchange, 200, JSONArray(list).toString())
            }
            "POST" -> {
                exchange.requestBody.readBytes()
                val name = exchange.requestHeaders.getFirst("X-Job-Name") ?: return respond(exchange, 400, "{}")
                val job = StoredJob(UUID.randomUUID().toString(), name, "waiting")
                jobsList(username).add(job)
                respond(exchange, 201, toJson(job).toString())
            }
            else -> respond(exchange, 405, "{}")
        }
    }

    private fun jobsList(username: String) =
        jobs.getOrPut(username) { java.util.Collections.synchronizedList(mutableListOf()) }

    private fun toJson(job: StoredJob) = JSONObject().put("id", job.id).put("name", job.name).put("status", job.status)

    companion object {
        const val PORT = 18444
    }
}
