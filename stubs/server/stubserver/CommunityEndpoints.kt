// Stand-in backend: the community's endpoints, computed from the server's state (seed.json "community").
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID

object CommunityEndpoints {
    // Requests are answered on several threads at once, so the format must be thread-safe.
    private val format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US)

    private fun JsonObject.obj(name: String): JsonObject? = get(name)?.takeIf { it.isJsonObject }?.asJsonObject
    private fun JsonArray.has(value: String): Boolean = any { it.asString == value }

    fun register(s: StubServer) {
        val data = s.seed.getAsJsonObject("community")
        val topics = data.list("topics")
        val posts = data.list("posts")
        val comments = data.list("comments")
        val msgs = data.list("msgs")
        val people = data.list("people")

        fun now() = LocalDateTime.now().format(format)
        fun newId() = UUID.randomUUID().toString().replace("-", "").take(12)
        fun account(id: String?): JsonObject? =
            (s.users + people.objects()).firstOrNull { it.str("accountId") == id }
        fun accountOut(id: String?) = JsonObject().apply {
            val a = account(id)
            addProperty("accountId", id)
            listOf("userName", "nickName", "avatar").forEach { addProperty(it, a?.str(it)) }
        }
        fun time(created: String?) = JsonObject().apply {
            val seconds = Duration.between(LocalDateTime.parse(created ?: now(), format), LocalDateTime.now()).seconds.coerceAtLeast(0)
            val (unit, digit) = when {
                seconds < 60 -> "SECOND" to seconds
                seconds < 3600 -> "MINUTE" to seconds / 60
                seconds < 86400 -> "HOUR" to seconds / 3600
                else -> "DAY" to seconds / 86400
            }
            addProperty("unit", unit)
            addProperty("digit", digit.toString())
        }
        fun page(list: List<JsonElement>, call: Call): JsonArray {
            val size = call.query("pageSize")?.toInt() ?: 10
            val index = call.query("pageIndex")?.toInt() ?: 0
            val shown = if (call.query("isPage") == "false") list else list.drop(index * size).take(size)
            return JsonArray().apply { shown.forEach { add(it) } }
        }
        fun me(call: Call) = call.user!!.str("accountId")!!
        fun post(id: String?) = posts.objects().firstOrNull { it.str("postId") == id } ?: throw Failure("404", "no such post")
        fun live(topicId: String?) = posts.objects().filter {
            it.str("topicId") == topicId && !it.get("isDeleted").asBoolean && it.str("reviewStatus") == "passed"
        }
        fun commentsOf(postId: String?) = comments.objects().filter { it.str("postId") == postId }
        fun topicOut(t: JsonObject) = t.deepCopy().apply {
            val refs = live(t.str("topicId"))
            add("stat", JsonObject().apply {
                addProperty("refCnt", refs.size)
                addProperty("joinCnt", refs.map { it.str("accountId") }.distinct().size)
            })
        }
        fun postOut(p: JsonObject, caller: String, countsAsText: Boolean) = JsonObject().apply {
            listOf("postId", "accountId", "reviewStatus", "content", "mediaType", "topicId", "gmtCreate", "gmtModified")
                .forEach { addProperty(it, p.str(it)) }
            addProperty("tenantId", "1")
            addProperty("publishTime", p.str("gmtCreate"))
            add("mediaContent", p.get("mediaContent"))
            addProperty("isDeleted", p.get("isDeleted").asBoolean)
            addProperty("topicTitle", topics.objects().firstOrNull { it.str("topicId") == p.str("topicId") }?.str("title"))
            val likes = p.list("likes").size()
            val cnt = commentsOf(p.str("postId")).size
            add("stat", JsonObject().apply {
                if (countsAsText) { addProperty("thumbUpCnt", "$likes"); addProperty("commentCnt", "$cnt") }
                else { addProperty("thumbUpCnt", likes); addProperty("commentCnt", cnt) }
            })
            add("account", accountOut(p.str("accountId")))
            add("time", time(p.str("gmtCreate")))
            addProperty("isSelf", p.str("accountId") == caller)
            addProperty("hasThumbUp", p.list("likes").has(caller))
        }
        fun notify(to: String?, from: String, scene: String, p: JsonObject, comment: String? = null) {
            if (to == null || to == from) return
            msgs.add(JsonObject().apply {
                addProperty("msgId", newId()); addProperty("accountId", to); addProperty("senderId", from)
                addProperty("scene", scene); addProperty("isRead", false); addProperty("gmtCreate", now())
                add("content", JsonObject().apply {
                    addProperty("postId", p.str("postId")); addProperty("reviewStatus", p.str("reviewStatus"))
                    addProperty("comment", comment); addProperty("mediaType", p.str("mediaType"))
                    addProperty("endpoint", p.obj("mediaContent")?.entrySet()?.firstOrNull()?.value?.asString)
                    addProperty("target", p.str("content"))
                })
            })
        }
        /** Checks a new or edited post; the answer is its review status. */
        fun review(call: Call, p: JsonObject): String {
            val content = call.bodyString("content").orEmpty()
            val media = call.body.obj("mediaContent")
            if (content.isBlank() && (media == null || media.size() == 0)) throw Failure("400", "content or media required")
            if (topics.objects().none { it.str("topicId") == call.bodyString("topicId") && it.str("status") == "online" })
                throw Failure("400", "no such topic")
            if (call.bodyString("mediaType") == "video" && (media?.size() ?: 0) > 1) throw Failure("8001", "one video only")
            val status = if (data.list("reviewWords").any { content.contains(it.asString) }) "prepared" else "passed"
            p.addProperty("content", content)
            p.addProperty("mediaType", call.bodyString("mediaType"))
            p.add("mediaContent", media)
            p.addProperty("topicId", call.bodyString("topicId"))
            p.addProperty("reviewStatus", status)
            p.addProperty("gmtModified", now())
            return status
        }

        s.route("GET", "/v1/topics/list.json") { call ->
            val shown = topics.objects().filter { it.str("status") == (call.query("status") ?: "online") }
                .sortedByDescending { it.str("gmtCreate") }
            page(shown.map { topicOut(it) }, call)
        }
        s.route("GET", "/v1/topics/hot.json") {
            JsonArray().apply {
                topics.objects().filter { it.str("status") == "online" }
                    .sortedByDescending { live(it.str("topicId")).size }.take(4).forEach { add(topicOut(it)) }
            }
        }
        s.route("GET", "/v1/topics/{topicId}.json") { call ->
            topicOut(topics.objects().firstOrNull { it.str("topicId") == call.params["topicId"] } ?: throw Failure("404", "no such topic"))
        }
        s.route("GET", "/v1/posts/list.json") { call ->
            val caller = me(call)
            val shown = posts.objects().filter {
                !it.get("isDeleted").asBoolean && (it.str("reviewStatus") == "passed" || it.str("accountId") == caller) &&
                    (call.query("topicId") == null || it.str("topicId") == call.query("topicId"))
            }.sortedByDescending { it.str("gmtCreate") }.let { list ->
                if (call.query("orderBy") == "hot") list.sortedByDescending { it.list("likes").size() + commentsOf(it.str("postId")).size } else list
            }
            page(shown.map { postOut(it, caller, false) }, call)
        }
        s.route("POST", "/v1/posts/create.json") { call ->
            val p = JsonObject().apply {
                addProperty("postId", newId()); addProperty("accountId", me(call)); addProperty("gmtCreate", now())
                addProperty("isDeleted", false); add("likes", JsonArray())
            }
            val status = review(call, p)
            posts.add(p)
            if (status == "prepared") throw Failure("8002", "under review")
            p.str("postId")
        }
        s.route("GET", "/v1/posts/{postId}.json") { call -> postOut(post(call.params["postId"]), me(call), true) }
        s.route("PUT", "/v1/posts/{postId}.json") { call ->
            val p = post(call.params["postId"])
            if (p.str("accountId") != me(call) || p.get("isDeleted").asBoolean) throw Failure("403", "not your post")
            if (review(call, p) == "prepared") throw Failure("8002", "under review")
            null
        }
        s.route("DELETE", "/v1/posts/{postId}.json") { call ->
            val p = post(call.params["postId"])
            if (p.str("accountId") != me(call) || p.get("isDeleted").asBoolean) throw Failure("403", "not your post")
            p.addProperty("isDeleted", true)
            null
        }
        s.route("POST", "/v1/sns/thumb/up/create.json") { call ->
            if (call.bodyString("what") != "post" || call.bodyString("action") != "thumbup") throw Failure("400", "unknown action")
            if (call.bodyString("accountFrom") != me(call)) throw Failure("403", "wrong account")
            val p = post(call.bodyString("whatObjectId"))
            if (p.list("likes").has(me(call))) throw Failure("400", "already liked")
            p.list("likes").add(me(call))
            notify(p.str("accountId"), me(call), "thumbup", p)
            null
        }
        s.route("GET", "/v1/comments/list.json") { call ->
            val caller = me(call)
            page(commentsOf(call.query("postId")).sortedByDescending { it.str("gmtCreate") }.map { c ->
                JsonObject().apply {
                    listOf("commentId", "accountId", "content", "gmtCreate").forEach { addProperty(it, c.str(it)) }
                    add("account", accountOut(c.str("accountId")))
                    if (c.str("toAccountId") != null) add("to", accountOut(c.str("toAccountId")))
                    add("time", time(c.str("gmtCreate")))
                    addProperty("isSelf", c.str("accountId") == caller)
                }
            }, call)
        }
        s.route("POST", "/v1/comments/create.json") { call ->
            val content = call.bodyString("content")
            if (content.isNullOrBlank()) throw Failure("400", "content required")
            val p = post(call.bodyString("postId"))
            if (p.get("isDeleted").asBoolean) throw Failure("404", "post deleted")
            val id = newId()
            comments.add(JsonObject().apply {
                addProperty("commentId", id); addProperty("postId", p.str("postId")); addProperty("accountId", me(call))
                addProperty("content", content); addProperty("toAccountId", call.bodyString("toAccountId")); addProperty("gmtCreate", now())
            })
            notify(p.str("accountId"), me(call), "comment", p, content)
            id
        }
        s.route("DELETE", "/v1/comments/{commentId}.json") { call ->
            val c = comments.objects().firstOrNull { it.str("commentId") == call.params["commentId"] } ?: throw Failure("404", "no such comment")
            if (c.str("accountId") != me(call)) throw Failure("403", "not your comment")
            comments.remove(c)
            null
        }
        s.route("GET", "/v1/app/msgs/list.json") { call ->
            page(msgs.objects().filter { it.str("accountId") == me(call) }.sortedByDescending { it.str("gmtCreate") }.map { m ->
                JsonObject().apply {
                    add("sysMsg", JsonObject().apply {
                        listOf("accountId", "scene", "gmtCreate").forEach { addProperty(it, m.str(it)) }
                        add("content", m.get("content"))
                    })
                    add("sender", accountOut(m.str("senderId")))
                    add("time", time(m.str("gmtCreate")))
                }
            }, call)
        }
        s.route("PUT", "/v1/app/msgs/update.json") { call ->
            msgs.objects().filter { it.str("accountId") == me(call) }.forEach { it.addProperty("isRead", true) }
            null
        }
        s.route("GET", "/v1/app/msgs/count.json") { call ->
            val read = call.query("isRead") == "true"
            msgs.objects().count { it.str("accountId") == me(call) && it.get("isRead").asBoolean == read }.toString()
        }
    }
}
