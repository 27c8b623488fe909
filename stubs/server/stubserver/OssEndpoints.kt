// Stand-in for the OSS storage that every upload goes to (not part of the app): the sign (/v1/sys/sts/oss),
// the upload itself on a second MockWebServer on 127.0.0.1 over TLS, with a HeldCertificate that this JVM's
// default trust store is pointed at before the app builds its client, and the file URLs (/v1/sys/oss/url*).
package stubserver

import com.google.gson.JsonElement
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer

object OssEndpoints {
    /** Uploaded files: key → (content type, bytes). */
    internal val files = ConcurrentHashMap<String, Pair<String, ByteArray>>()

    /** Issued OSS signs: signature → file directory. */
    private val signs = ConcurrentHashMap<String, String>()

    /** Seeded picture keys by prefix → the placeholder of their kind in static/ (others: cover). */
    private val kinds = mapOf("static/banner-" to "banner", "static/plan-" to "banner", "static/card-" to "card", "thank/" to "card",
        "static/coach-" to "photo", "static/dr-" to "photo", "static/nutrition" to "photo", "static/type-" to "icon", "media-" to "banner")

    private lateinit var uploads: MockWebServer

    /** The address on the upload server of file [key] (a leading "/" is part of no key). */
    fun address(key: String): String = uploads.url("/${key.removePrefix("/")}").toString()

    /** A copy of [e] in which each HTML page key (a string ending ".html") is its address, which a WebView loads as given. */
    fun linked(e: JsonElement): JsonElement = when {
        e.isJsonArray -> JsonArray().apply { e.asJsonArray.forEach { add(linked(it)) } }
        e.isJsonObject -> JsonObject().apply { e.asJsonObject.entrySet().forEach { (name, v) -> add(name, linked(v)) } }
        e.isJsonPrimitive && e.asString.endsWith(".html") -> JsonPrimitive(address(e.asString))
        else -> e
    }

    fun register(s: StubServer) {
        uploads = uploadServer()
        // Every picture and page in the seed is a file here, as an upload is (keyed without a leading "/").
        seedFiles(s.seed, null) { key, page ->
            files[key] = if (page != null) "text/html; charset=utf-8" to page.toByteArray() else {
                val kind = kinds.entries.firstOrNull { key.startsWith(it.key) }?.value ?: "cover"
                "image/png" to File(s.dataDir, "static/$kind.png").readBytes()
            }
        }
        s.route("GET", "/v1/sys/sts/oss.json") { call ->
            val signature = UUID.randomUUID().toString()
            val me = call.user!!.str("accountId")
            val dir = "${call.query("mediaType") ?: "file"}/$me"
            signs[signature] = dir
            JsonObject().apply {
                add("sts", JsonObject().apply {
                    addProperty("accessKeyId", "stub-$me"); addProperty("duration", 3600)
                    addProperty("policy", "stub-policy"); addProperty("signature", signature)
                })
                addProperty("bucket", "stub"); addProperty("region", "local")
                addProperty("endpoint", "${uploads.hostName}:${uploads.port}")
                addProperty("fileDir", dir)
            }
        }
        // File keys and media ids (";"-joined) answer with their URLs on the upload server.
        fun urls(keys: String?) = JsonObject().apply {
            keys.orEmpty().split(";").filter { it.isNotBlank() }.forEach { addProperty(it, address(it)) }
        }
        s.route("GET", "/v1/sys/oss/url.json") { call -> urls(call.query("fileKey")) }
        s.route("GET", "/v1/sys/oss/url4mediaId.json") { call -> urls(call.query("mediaId")) }
    }

    /**
     * Hands [found] each file that the seed names, keyed without a leading "/": its ".html" keys and the media ids of
     * what it marks html, as a page (else null), and its ".png" keys and the media ids of what it marks an image
     * (evaluation dimensions are shown as images). [item] is the nearest object with a title.
     */
    private fun seedFiles(e: JsonElement, item: JsonObject?, found: (key: String, page: String?) -> Unit) {
        if (e.isJsonArray) e.asJsonArray.forEach { seedFiles(it, item, found) }
        if (!e.isJsonObject) return
        val o = e.asJsonObject
        val owner = if (o.has("title")) o else item
        fun marks(type: String) = o.entrySet().any { it.value.isJsonPrimitive && it.value.asString == type }
        val html = marks("html")
        val image = o.has("mediaId") || marks("image")
        o.entrySet().forEach { (name, v) ->
            if (!v.isJsonPrimitive) return@forEach seedFiles(v, owner, found)
            val key = v.asString
            if (key.endsWith(".html") || html && name in listOf("endpoint", "fileKey")) found(key.removePrefix("/"), page(name, o, owner))
            else if (key.endsWith(".png") || image && name in listOf("endpoint", "fileKey", "mediaId")) found(key.removePrefix("/"), null)
        }
    }

    /** A plain page holding the title and text of [owner], the item that names it ([o] under [name]; a doctorUrl's page, the doctor's). */
    private fun page(name: String, o: JsonObject, owner: JsonObject?): String {
        val who = name.removeSuffix("Url")
        val title = o.str("${who}Name") ?: owner?.str("title")
        val text = o.str("${who}Description") ?: owner?.getAsJsonArray("content")?.joinToString(" ") { it.asString }
            ?: owner?.str("subTitle") ?: owner?.str("introduction")
        return "<html><body><h1>$title</h1>${text?.let { "<p>$it</p>" }.orEmpty()}</body></html>"
    }

    /** Serves uploads (a multipart POST to any path, checked against an issued sign) and the uploaded files. */
    private fun uploadServer(): MockWebServer {
        val host = "127.0.0.1"
        val held = HeldCertificate.Builder().addSubjectAlternativeName(host).addSubjectAlternativeName("localhost").build()
        trust(held)
        return MockWebServer().apply {
            useHttps(HandshakeCertificates.Builder().heldCertificate(held).build().sslSocketFactory(), false)
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse =
                    if (request.method == "POST") upload(request) else download(request.requestUrl?.encodedPath.orEmpty())
            }
            start(InetAddress.getByName(host), 0)
        }
    }

    private fun upload(request: RecordedRequest): MockResponse {
        val boundary = request.getHeader("Content-Type")?.substringAfter("boundary=", "")
        if (boundary.isNullOrEmpty()) return MockResponse().setResponseCode(400)
        val fields = HashMap<String, String>()
        var file: Pair<String, ByteArray>? = null
        MultipartReader(request.body.clone(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val name = part.headers["Content-Disposition"].orEmpty().substringAfter("name=\"").substringBefore("\"")
                if (name == "file") file = (part.headers["Content-Type"] ?: "application/octet-stream") to part.body.readByteArray()
                else fields[name] = part.body.readUtf8()
            }
        }
        val key = fields["key"].orEmpty()
        val dir = signs[fields["signature"]]
        if (dir == null || !key.startsWith("$dir/") || file == null) return MockResponse().setResponseCode(403)
        files[key] = file!!
        // As OSS does for success_action_status 200: an empty answer.
        return MockResponse().setResponseCode(fields["success_action_status"]?.toIntOrNull() ?: 204)
    }

    private fun download(path: String): MockResponse {
        val (type, bytes) = files[path.removePrefix("/")] ?: return MockResponse().setResponseCode(404)
        return MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(bytes))
    }

    /** Makes the certificate the one this JVM trusts by default (read when an HTTP client is built). */
    private fun trust(held: HeldCertificate) {
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("stub", held.certificate) }
        val file = File.createTempFile("stub-trust", ".p12").apply { deleteOnExit() }
        file.outputStream().use { store.store(it, "stubpass".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "stubpass")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }
}
