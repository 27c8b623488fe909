// Stand-in for the app's backend API server (not part of the app; compiled with the tests and the
// start command). It serves the ApiService endpoints that the jobs call, in the app's BaseResult
// shape, from in-memory state seeded from seed.json beside this file.
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.util.UUID
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy

/** A request as the handlers see it: path parameters, query, JSON body and the caller. */
class Call(val request: RecordedRequest, val params: Map<String, String>, val user: JsonObject?) {
    val body: JsonObject by lazy {
        val text = request.body.clone().readUtf8()
        if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
    }

    fun query(name: String): String? = request.requestUrl?.queryParameter(name)
    fun bodyString(name: String): String? = body.str(name)
}

/** The named member as a string, or null when it is missing or JSON null. */
fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

/** The named array, added empty when it is missing. */
fun JsonObject.list(name: String): JsonArray = getAsJsonArray(name) ?: JsonArray().also { add(name, it) }

fun JsonArray.objects(): List<JsonObject> = map { it.asJsonObject }

/** An answer that is not a success: the handler throws it with the app's error code. */
class Failure(val code: String, message: String) : Exception(message)

/** Thrown by a handler ([pass]) to leave the request to the next route that matches it. */
class PassOn : Exception()

fun pass(): Nothing = throw PassOn()

class StubServer(val dataDir: File = File("stubs/server")) {
    val gson = Gson()
    val seed: JsonObject = JsonParser.parseString(File(dataDir, "seed.json").readText()).asJsonObject
    val users: List<JsonObject> = seed.getAsJsonArray("users").map { it.asJsonObject }

    /** Issued access token → user. */
    val tokens = HashMap<String, JsonObject>()

    /** While false the server drops every connection, as an unreachable host would. */
    @Volatile
    var reachable = true

    private class Route(val method: String, val pattern: Regex, val names: List<String>, val open: Boolean,
                        val handler: (Call) -> Any?)

    private val routes = ArrayList<Route>()
    private val server = MockWebServer()

    init {
        Endpoints.register(this)
    }

    /**
     * Registers a handler; `{name}` in the path is a path parameter; open routes need no token.
     * A route added [first] is tried before those already there; its handler can [pass].
     */
    fun route(method: String, path: String, open: Boolean = false, first: Boolean = false, handler: (Call) -> Any?) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        val pattern = path.split(Regex("\\{\\w+}")).joinToString("([^/]+)") { Regex.escape(it) }
        val route = Route(method, Regex("^$pattern$"), names, open, handler)
        if (first) routes.add(0, route) else routes.add(route)
    }

    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val host = server.url("/").toString().removeSuffix("/")
        System.setProperty("api.host", host)
        return host
    }

    fun shutdown() = server.shutdown()

    /** How many requests the server has received. */
    val requestCount: Int get() = server.requestCount

    private val answered = java.util.concurrent.ConcurrentHashMap<String, Int>()

    /** How many requests for [path] the server has answered. */
    fun answered(path: String): Int = answered[path] ?: 0

    /** How many requests the server has answered in all. */
    val answeredCount: Int get() = answered.values.sum()

    private fun answer(request: RecordedRequest): MockResponse =
        try {
            respond(request)
        } finally {
            answered.merge(request.requestUrl?.encodedPath ?: "/", 1, Int::plus)
        }

    private fun respond(request: RecordedRequest): MockResponse {
        if (!reachable) return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
        val path = request.requestUrl?.encodedPath ?: "/"
        for (route in routes) {
            if (route.method != request.method) continue
            val match = route.pattern.matchEntire(path) ?: continue
            val params = route.names.zip(match.groupValues.drop(1)).toMap()
            val user = request.getHeader("authorization")?.let { tokens[it] }
            if (!route.open && user == null) return result("216", "token invalid", null)
            return try {
                result("200", "success", route.handler(Call(request, params, user)))
            } catch (e: Failure) {
                result(e.code, e.message ?: "", null)
            } catch (e: PassOn) {
                continue
            }
        }
        System.err.println("stub server: no route for ${request.method} $path")
        return MockResponse().setResponseCode(404)
    }

    private fun result(code: String, msg: String, data: Any?): MockResponse {
        val json = JsonObject()
        json.addProperty("errCode", code)
        json.addProperty("errMsg", msg)
        json.add("data", if (data is JsonElement) data else gson.toJsonTree(data))
        return MockResponse().setHeader("Content-Type", "application/json; charset=UTF-8").setBody(json.toString())
    }

    fun issueToken(user: JsonObject): String = UUID.randomUUID().toString().also { tokens[it] = user }
}
