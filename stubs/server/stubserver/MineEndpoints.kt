// Stand-in backend: the Mine tab's endpoints, computed from the server's state (seed.json "mine").
package stubserver

import com.google.gson.JsonObject

object MineEndpoints {

    fun register(s: StubServer) {
        val mine = s.seed.getAsJsonObject("mine")
        val books = mine.getAsJsonObject("tenantBooks")
        val scores = mine.getAsJsonObject("vitality")
        val feedback = mine.getAsJsonArray("feedback")

        s.route("GET", "/v1/account/profile/config/get.json") { mine.getAsJsonObject("profileConfig") }
        s.route("GET", "/v1/tenant/book/account/all.json") { call ->
            val user = call.user!!
            JsonObject().apply {
                add("account", JsonObject().apply {
                    listOf("accountId", "nickName", "avatar").forEach { addProperty(it, user.str(it)) }
                })
                add("tenantBook", books.getAsJsonObject(user.str("accountId")) ?: JsonObject())
            }
        }
        s.route("PUT", "/v1/tenant/book/update.json") { call ->
            val user = call.user!!
            val config = mine.getAsJsonObject("profileConfig").getAsJsonObject("extend")
            config.getAsJsonArray("requiredFields").map { it.asString }.forEach {
                if (call.bodyString(it).isNullOrEmpty()) throw Failure("400", "$it required")
            }
            val nickName = call.bodyString("nickName")
            if (nickName != user.str("nickName") && !config.get("enableUpdate").asBoolean) {
                throw Failure("400", "the nickname can't be changed")
            }
            user.addProperty("nickName", nickName)
            user.addProperty("avatar", call.bodyString("avatar") ?: "")
            val book = books.getAsJsonObject(user.str("accountId")) ?: JsonObject().also { books.add(user.str("accountId"), it) }
            listOf("birth", "phoneNum", "bu", "department", "position").forEach { book.addProperty(it, call.bodyString(it) ?: "") }
            null
        }
        s.route("POST", "/v1/app/user/feedback/create.json") { call ->
            val material = call.body.getAsJsonObject("material") ?: JsonObject()
            if (material.str("feedback").isNullOrEmpty() || material.str("contact").isNullOrEmpty()) {
                throw Failure("400", "feedback and contact required")
            }
            feedback.add(JsonObject().apply {
                addProperty("accountId", call.user!!.str("accountId"))
                add("material", material)
            })
            null
        }
        s.route("GET", "/v1/score/vitality/detail.json") { call ->
            val size = call.query("pageSize")?.toIntOrNull() ?: 20
            val index = call.query("pageIndex")?.toIntOrNull() ?: 0
            val details = scores.getAsJsonArray(call.user!!.str("accountId"))?.map { it.asJsonObject } ?: emptyList()
            JsonObject().apply {
                addProperty("score", call.user.str("score"))
                add("vitalityDetails", s.gson.toJsonTree(if (call.query("isPage") == "false") details
                    else details.drop(index * size).take(size)))
            }
        }
    }
}
