// Stand-in backend: the endpoints of ApiService that the jobs call, computed from the server's state.
package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

object Endpoints {

    fun register(s: StubServer) {
        account(s)
        OssEndpoints.register(s)
        HomeEndpoints.register(s)
        CommunityEndpoints.register(s)
        DiscoveryEndpoints.register(s)
        HealthEndpoints.register(s)
        DiaryEndpoints.register(s)
        ChallengeEndpoints.register(s)
        WalkEndpoints.register(s)
        MineEndpoints.register(s)
    }

    private fun JsonObject.flag(name: String): Boolean = get(name)?.asBoolean ?: false

    /** Start, login, the user's own data and the update check. */
    private fun account(s: StubServer) {
        s.route("GET", "/v1/system/lang.json", open = true) { call ->
            val file = when (call.query("lang")) {
                "zh" -> File(s.dataDir, "lang-zh.json")
                else -> File("src/main/assets/language.json")
            }
            JsonParser.parseString(file.readText())
        }
        s.route("GET", "/v1/user/openpage.json") { s.seed.getAsJsonObject("openPage").str("image") }
        s.route("POST", "/v1/user/app/custom/login.json", open = true) { call ->
            val user = s.users.firstOrNull { it.str("account") == call.bodyString("account") }
                ?: throw Failure("1014", "account not registered")
            if (user.str("password") != call.bodyString("password")) throw Failure("1015", "wrong account or password")
            val result = JsonObject()
            if (user.flag("confirmInfo") && call.body.get("confirm")?.asBoolean != true) {
                // The details must be confirmed before a token is issued.
                result.add("account", JsonObject().apply {
                    listOf("accountId", "userName", "nickName", "workNum", "department", "email")
                        .forEach { addProperty(it, user.str(it)) }
                })
                return@route result
            }
            result.addProperty("accessToken", s.issueToken(user))
            result.addProperty("refreshToken", s.issueToken(user))
            result.addProperty("firstLogin", user.flag("firstLogin"))
            result
        }
        s.route("PUT", "/v1/user/change/password.json") { call ->
            val password = call.query("password")
            if (password.isNullOrEmpty()) throw Failure("400", "password required")
            call.user!!.addProperty("password", password)
            call.user.addProperty("firstLogin", false)
            null
        }
        s.route("GET", "/v1/accounts/my.json") { call ->
            val user = call.user!!
            JsonObject().apply {
                add("account", JsonObject().apply {
                    listOf("accountId", "userName", "nickName", "avatar").forEach { addProperty(it, user.str(it)) }
                })
                add("tenant", s.seed.getAsJsonObject("tenant"))
                addProperty("score", user.str("score"))
            }
        }
        s.route("GET", "/app/version/check.json") { s.seed.getAsJsonObject("versions") }
    }
}
