// Stand-in backend: the cloud walks' endpoints, computed from the server's state (seed.json "walk").
// Cloud walks have ids "walk-…", offline activities "off-…"; the endpoints that other job groups share
// (join, exit, member rank, subscribe, task reward) are answered here for those ids only.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.SimpleDateFormat

object WalkEndpoints {

    private fun JsonObject.int(name: String): Int = get(name)?.takeUnless { it.isJsonNull }?.asInt ?: 0
    private fun JsonArray.strings(): List<String> = map { it.asString }
    private fun json(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        pairs.forEach { (k, v) ->
            when (v) {
                null -> add(k, null)
                is JsonElement -> add(k, v)
                is Number -> addProperty(k, v)
                is Boolean -> addProperty(k, v)
                else -> addProperty(k, v.toString())
            }
        }
    }

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis())

    /** nobegin before sign-up opens, signup until the start, ongoing until the end, then end. */
    private fun dateStatus(a: JsonObject): String {
        val now = now()
        return when {
            now < a.str("gmtSignUp")!! -> "nobegin"
            now < a.str("gmtStart")!! -> "signup"
            now < a.str("gmtEnd")!! -> "ongoing"
            else -> "end"
        }
    }

    fun register(s: StubServer) {
        val data = s.seed.getAsJsonObject("walk")
        val walks = data.list("walks")
        val offline = data.list("offline")

        fun person(id: String?): JsonObject = (s.users + data.list("people").objects()).firstOrNull { it.str("accountId") == id }
            ?: json("accountId" to id)
        fun me(call: Call) = call.user!!.str("accountId")!!
        fun walk(id: String?) = walks.objects().firstOrNull { it.str("activityId") == id } ?: throw Failure("400", "no such walk")
        fun member(w: JsonObject, id: String) = w.list("members").objects().firstOrNull { it.str("accountId") == id }
        fun joined(w: JsonObject, call: Call) = member(w, me(call)) ?: throw Failure("400", "not joined")
        fun page(call: Call, all: List<JsonObject>): List<JsonObject> {
            val size = call.query("pageSize")?.toIntOrNull()?.takeIf { it > 0 } ?: 200
            val index = call.query("pageIndex")?.toIntOrNull()?.coerceAtLeast(0) ?: 0
            return all.drop(index * size).take(size)
        }

        // ---- cloud walks: list, detail, remind ----
        s.route("GET", "/v1/activity/walk/c/list.json") { call ->
            JsonArray().apply {
                walks.objects().sortedByDescending { it.str("gmtStart") }.forEach { w ->
                    val members = w.list("members").objects()
                    add(json("activityId" to w.str("activityId"), "category" to "walk", "joinMode" to w.str("joinMode"),
                        "title" to w.str("title"), "gmtSignUp" to w.str("gmtSignUp"), "gmtStart" to w.str("gmtStart"),
                        "gmtEnd" to w.str("gmtEnd"), "bannerJson" to json("type" to "image", "data" to ""),
                        "joinedCnt" to members.size.toString(), "rankCnt" to w.str("rankCnt"),
                        "accounts" to JsonArray().apply { members.forEach { add(person(it.str("accountId")).str("avatar") ?: "") } },
                        "dateStatus" to dateStatus(w), "joined" to (member(w, me(call)) != null)))
                }
            }
        }
        s.route("GET", "/v1/activity/walk/{activityId}.json") { call ->
            val w = walk(call.params["activityId"])
            val members = w.list("members").objects()
            json("activityId" to w.str("activityId"), "category" to "walk", "joinMode" to w.str("joinMode"),
                "title" to w.str("title"), "gmtSignUp" to w.str("gmtSignUp"), "gmtStart" to w.str("gmtStart"),
                "gmtEnd" to w.str("gmtEnd"), "picture" to "", "introduction" to "", "virtualMap" to "",
                "bannerJson" to json("type" to "image", "data" to ""), "memberCnt" to w.str("memberCnt"),
                "rankCnt" to w.str("rankCnt"), "joinedCnt" to members.size.toString(), "dateStatus" to dateStatus(w),
                "joined" to (member(w, me(call)) != null), "taskSwitchStatus" to (w.list("tasks").size() > 0),
                "subscribe" to w.list("subscribers").strings().contains(me(call)),
                "accounts" to JsonArray().apply { members.forEach { m -> add(person(m.str("accountId")).let { p ->
                    json("accountId" to p.str("accountId"), "nickName" to p.str("nickName"), "avatar" to (p.str("avatar") ?: "")) }) } })
        }
        shared(s, "POST", "/v1/push/subscribe.json", { it.bodyString("subsCategory") == "walk" }) { call ->
            val w = walk(call.bodyString("subsContent"))
            if (dateStatus(w) != "nobegin") throw Failure("400", "already started")
            if (!w.list("subscribers").strings().contains(me(call))) w.list("subscribers").add(me(call))
            null
        }

        // ---- joining: walks (through the sign-in screen) and offline activities ----
        val ours = { call: Call -> call.params["activityId"].orEmpty().let { it.startsWith("walk-") || it.startsWith("off-") } }
        shared(s, "POST", "/v1/activities/{activityId}/join.json", ours) { call ->
            val id = call.params["activityId"]!!
            if (id.startsWith("walk-")) {
                val w = walk(id)
                if (dateStatus(w) != "signup") throw Failure("400", "sign-up is closed")
                if (member(w, me(call)) != null) throw Failure("400", "already joined")
                w.list("members").add(json("accountId" to me(call), "steps" to 0, "today" to 0, "score" to 0, "unlocked" to 0, "available" to 0))
            } else {
                val a = offlineActivity(offline, id)
                val members = a.list("members")
                if (dateStatus(a) != "signup") throw Failure("400", "sign-up is closed")
                if (members.strings().contains(me(call))) throw Failure("400", "already joined")
                val limit = a.str("memberCnt")?.toIntOrNull()
                if (limit != null && members.size() >= limit) throw Failure("400", "the activity is full")
                members.add(me(call))
            }
            id
        }
        shared(s, "PUT", "/v1/activities/{activityId}/exit.json", ours) { call ->
            val id = call.params["activityId"]!!
            val members = if (id.startsWith("walk-")) walk(id).list("members") else offlineActivity(offline, id).list("members")
            val index = members.indexOfFirst { (if (it.isJsonObject) it.asJsonObject.str("accountId") else it.asString) == me(call) }
            if (index < 0) throw Failure("400", "not joined")
            members.remove(index)
            id
        }
        shared(s, "GET", "/v1/activities/{activityId}/rank.json", { call -> call.params["activityId"].orEmpty().startsWith("walk-") }) { call ->
            val w = walk(call.params["activityId"])
            json("join" to (member(w, me(call)) != null), "personsRank" to JsonArray().apply {
                w.list("members").objects().forEach { m -> val p = person(m.str("accountId"))
                    add(json("account" to json("accountId" to p.str("accountId"), "nickName" to p.str("nickName"), "avatar" to (p.str("avatar") ?: "")),
                        "tenantBook" to json("department" to p.str("department"))))
                }
            })
        }

        // ---- the map: sites, unlocking, tasks and rewards ----
        s.route("GET", "/v1/activity/walk/{activityId}/position/list.json") { call ->
            val w = walk(call.params["activityId"])
            val mine = member(w, me(call))
            val unlocked = mine?.int("unlocked") ?: 0
            val members = w.list("members").objects()
            json("title" to w.str("title"), "virtualMap" to "", "teamId" to mine?.str("teamId"), "unLockCnt" to unlocked,
                "availableStep" to mine?.int("available"),
                "account" to person(me(call)).let { json("accountId" to it.str("accountId"), "nickName" to it.str("nickName"), "avatar" to (it.str("avatar") ?: "")) },
                "positions" to JsonArray().apply {
                    w.list("sites").objects().forEachIndexed { i, site ->
                        val passed = members.filter { it.int("unlocked") > i }
                        add(json("taskId" to site.str("taskId"), "title" to site.str("title"), "subTitle" to site.str("subTitle"),
                            "taskType" to "position", "activityGroupId" to "${w.str("activityId")}-sites", "taskScore" to site.str("taskScore"),
                            "taskDetail" to json("taskLimit" to json("stepType" to "step", "unlockType" to "step", "conditions" to site.int("conditions"))),
                            "decoration" to json("cover" to "", "icon" to ""), "unLock" to (i < unlocked), "unLockCnt" to passed.size.toString(),
                            "accountAvatars" to JsonArray().apply { passed.forEach { add(person(it.str("accountId")).str("avatar") ?: "") } }))
                    }
                })
        }
        s.route("PUT", "/v1/activity/walk/new/position/unlock.json") { call ->
            val w = walk(call.bodyString("activityId"))
            if (dateStatus(w) != "ongoing") throw Failure("400", "the walk is not on")
            val mine = joined(w, call)
            val sites = w.list("sites").objects()
            val next = sites.getOrNull(mine.int("unlocked")) ?: throw Failure("400", "every site is unlocked")
            if (next.str("taskId") != call.bodyString("taskId")) throw Failure("400", "unlock the sites in order")
            if (mine.int("available") < next.int("conditions")) throw Failure("400", "not enough steps")
            mine.addProperty("available", mine.int("available") - next.int("conditions"))
            mine.addProperty("unlocked", mine.int("unlocked") + 1)
            mine.addProperty("score", mine.int("score") + (next.str("taskScore")?.toIntOrNull() ?: 0))
            null
        }
        s.route("GET", "/v1/tasks/{activityId}/walk/list.json") { call ->
            val w = walk(call.params["activityId"])
            val tasks = w.list("tasks").objects()
            if (tasks.isEmpty()) return@route JsonArray()
            JsonArray().apply {
                add(json("activityId" to w.str("activityId"), "activityGroupId" to "${w.str("activityId")}-tasks",
                    "dayKey" to SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis()), "tasks" to JsonArray().apply {
                        tasks.forEach { t ->
                            add(json("taskId" to t.str("taskId"), "title" to t.str("title"), "subTitle" to t.str("subTitle"),
                                "taskType" to t.str("taskType"), "taskStep" to t.str("taskStep"), "taskScore" to t.str("taskScore"),
                                "isComplete" to t.list("completedBy").strings().contains(me(call)),
                                "isGet" to t.list("receivedBy").strings().contains(me(call))))
                        }
                    }))
            }
        }
        shared(s, "POST", "/v1/task/center/energy.json", { it.bodyString("activityId").orEmpty().startsWith("walk-") }) { call ->
            val w = walk(call.bodyString("activityId"))
            val mine = joined(w, call)
            val task = w.list("tasks").objects().firstOrNull { it.str("taskId") == call.bodyString("taskId") } ?: throw Failure("400", "no such task")
            if (!task.list("completedBy").strings().contains(me(call))) throw Failure("400", "the task is not complete")
            if (task.list("receivedBy").strings().contains(me(call))) throw Failure("400", "already received")
            task.list("receivedBy").add(me(call))
            mine.addProperty("available", mine.int("available") + (task.str("taskStep")?.toIntOrNull() ?: 0))
            mine.addProperty("score", mine.int("score") + (task.str("taskScore")?.toIntOrNull() ?: 0))
            task.str("taskScore")
        }

        // ---- ranks: people (all, or one team's) and teams, by steps, today, unlocks or score ----
        fun personRank(key: String) = { call: Call ->
            val w = walk(call.query("activityId"))
            val teamId = call.query("teamId")?.takeIf { it.isNotEmpty() }
            val sorted = w.list("members").objects().filter { teamId == null || it.str("teamId") == teamId }
                .sortedByDescending { it.int(key) }
            val leaders = w.list("teams").objects().associate { it.str("teamId") to it.str("leader") }
            val rows = sorted.mapIndexed { i, m -> val p = person(m.str("accountId"))
                json("accountId" to p.str("accountId"), "rank" to i + 1, "avatar" to (p.str("avatar") ?: ""), "nickName" to p.str("nickName"),
                    "department" to p.str("department"), "cnt" to m.int(key).toString(), "value" to m.int(key).toString(),
                    "leader" to leaders[m.str("teamId")])
            }
            json("ranks" to JsonArray().apply { page(call, rows).forEach { add(it) } },
                "current" to rows.firstOrNull { it.str("accountId") == me(call) },
                "totalScore" to sorted.sumOf { it.int("score") }.toString())
        }
        fun teamRank(key: String) = { call: Call ->
            val w = walk(call.query("activityId"))
            val members = w.list("members").objects()
            val rows = w.list("teams").objects().map { t -> t to members.filter { it.str("teamId") == t.str("teamId") }.sumOf { it.int(key) } }
                .sortedByDescending { it.second }.mapIndexed { i, (t, sum) ->
                    json("tenantId" to "bririvel", "activityId" to w.str("activityId"), "teamId" to t.str("teamId"), "name" to t.str("name"),
                        "slogan" to t.str("slogan"), "decoration" to json("icon" to "").toString(), "rank" to i + 1, "cnt" to sum.toString())
                }
            val myTeam = member(w, me(call))?.str("teamId")
            json("ranks" to JsonArray().apply { page(call, rows).forEach { add(it) } },
                "current" to rows.firstOrNull { it.str("teamId") == myTeam },
                "totalScore" to members.sumOf { it.int("score") }.toString())
        }
        s.route("GET", "/v1/activity/walk/step/person/accumulative.json", handler = personRank("steps"))
        s.route("GET", "/v1/activity/walk/step/team/accumulative.json", handler = personRank("steps"))
        s.route("GET", "/v1/activity/walk/step/team/today.json", handler = personRank("today"))
        s.route("GET", "/v1/activity/walk/unlock/team/accumulative.json", handler = personRank("unlocked"))
        s.route("GET", "/v1/activity/walk/score/team/accumulative.json", handler = personRank("score"))
        s.route("GET", "/v1/activity/walk/step/accumulative.json", handler = teamRank("steps"))
        s.route("GET", "/v1/activity/walk/step/today.json", handler = teamRank("today"))
        s.route("GET", "/v1/activity/walk/unlock/accumulative.json", handler = teamRank("unlocked"))
        s.route("GET", "/v1/activity/walk/score/accumulative.json", handler = teamRank("score"))
        s.route("GET", "/v1/activity/walk/step/total.json") { call ->
            walk(call.query("activityId")).list("members").objects().sumOf { it.int("steps") }.toString()
        }
        s.route("GET", "/v1/activity/walk/step/my/team/today.json") { call ->
            val ranks = personRank("today")(call)
            json("voRanks" to ranks.get("ranks"), "voCurrent" to ranks.get("current"))
        }

        offline(s, data, offline, ::person, ::dateStatus)

        // The caller's walks and meetups (created, or joined and not left) for the home tab.
        fun act(a: JsonObject, category: String) = json("activityId" to a.str("activityId"), "title" to a.str("title"),
            "category" to category, "dateStatus" to dateStatus(a), "joinMode" to a.str("joinMode"),
            "bannerJson" to (a.get("bannerJson") ?: json("type" to "image", "data" to "")), "joinCnt" to a.list("members").size().toString())
        HomeEndpoints.joined["walking"] = { who -> walks.objects().filter { member(it, who) != null }.map { act(it, "walking") } }
        HomeEndpoints.joined["offline"] = { who ->
            offline.objects().filter { it.str("status") == "online" && takesPart(it, who) }.map { act(it, "offline") }
        }
    }

    /** A meetup that [who] created or joined. */
    private fun takesPart(a: JsonObject, who: String) = a.str("creator") == who || a.list("members").strings().contains(who)

    private fun offlineActivity(offline: JsonArray, id: String?) =
        offline.map { it.asJsonObject }.firstOrNull { it.str("activityId") == id } ?: throw Failure("400", "no such activity")

    /** Offline activities: cities, the lists (all by city, mine), detail, create and delete. */
    private fun offline(s: StubServer, data: JsonObject, offline: JsonArray, person: (String?) -> JsonObject, dateStatus: (JsonObject) -> String) {
        val cities = data.list("cities").objects()
        fun city(locId: String?) = cities.flatMap { it.list("citys").objects() }.firstOrNull { it.str("locId") == locId }
        fun me(call: Call) = call.user!!.str("accountId")!!
        fun item(a: JsonObject, call: Call): JsonObject {
            val members = a.list("members").strings()
            return json("activityId" to a.str("activityId"), "title" to a.str("title"), "activityDescription" to a.str("activityDescription"),
                "bannerJson" to a.get("bannerJson"), "dateStatus" to dateStatus(a), "gmtStart" to a.str("gmtStart"), "gmtEnd" to a.str("gmtEnd"),
                "location" to city(a.str("venue")), "joinedCnt" to members.size, "joined" to members.contains(me(call)),
                "members" to JsonArray().apply { members.take(3).forEach { val p = person(it)
                    add(json("accountId" to it, "nickName" to p.str("nickName"), "avatar" to (p.str("avatar") ?: ""))) } })
        }
        fun listed(call: Call, keep: (JsonObject) -> Boolean) = JsonArray().apply {
            offline.objects().filter { it.str("status") == "online" && keep(it) }.sortedByDescending { it.str("gmtStart") }
                .forEach { add(item(it, call)) }
        }

        s.route("GET", "/v1/tenant/v1.0/getLocList.json") { data.list("cities") }
        s.route("GET", "/v1/activity/offline/all/venue.json") {
            JsonArray().apply { offline.objects().mapNotNull { a -> city(a.str("venue")) }.distinct().forEach { add(it) } }
        }
        s.route("GET", "/v1/activity/offline/list.json") { call ->
            val venue = call.query("venue")
            val after = call.query("lessThanGmtEnd") ?: ""
            listed(call) { (venue == null || it.str("venue") == venue) && it.str("gmtEnd")!! > after }
        }
        s.route("GET", "/v1/activity/offline/my.json") { call ->
            listed(call) { takesPart(it, me(call)) }
        }
        s.route("POST", "/v1/activity/offline/create.json") { call ->
            val b = call.body
            if (b.str("title").isNullOrBlank() || b.str("gmtStart") == null || b.str("gmtEnd") == null) throw Failure("400", "missing fields")
            if (city(b.str("venue")) == null) throw Failure("400", "unknown city")
            if (b.str("gmtStart")!! > b.str("gmtEnd")!!) throw Failure("400", "the end is before the start")
            val id = "off-${offline.size() + 1}-${System.nanoTime() % 100000}"
            offline.add(b.deepCopy().apply {
                addProperty("activityId", id)
                addProperty("creator", me(call))
                add("members", JsonArray().apply { if (b.get("autoJoin")?.asBoolean == true) add(me(call)) })
                if (b.str("gmtSignUp") == null) addProperty("gmtSignUp", b.str("gmtStart"))
            })
            id
        }
        s.route("GET", "/v1/activity/offline/{activityId}.json") { call ->
            val a = offlineActivity(offline, call.params["activityId"])
            val creator = person(a.str("creator"))
            val members = a.list("members").strings()
            json("activityId" to a.str("activityId"), "title" to a.str("title"), "picture" to a.str("picture"),
                "activityDescription" to a.str("activityDescription"), "dateStatus" to dateStatus(a), "gmtSignUp" to a.str("gmtSignUp"),
                "gmtStart" to a.str("gmtStart"), "gmtEnd" to a.str("gmtEnd"), "needSign" to a.str("needSign"),
                "signStart" to a.str("signStart"), "signEnd" to a.str("signEnd"), "beginTime" to a.str("gmtStart")!!.substring(11, 16),
                "location" to city(a.str("venue")), "address" to a.str("address"), "memberCnt" to a.str("memberCnt")?.takeIf { it.isNotEmpty() },
                "creator" to (a.str("creator") == me(call)), "joined" to members.contains(me(call)),
                "sponsor" to json("accountId" to creator.str("accountId"), "nickName" to creator.str("nickName"), "avatar" to (creator.str("avatar") ?: "")),
                "members" to JsonArray().apply { members.forEach { val p = person(it)
                    add(json("accountId" to it, "nickName" to p.str("nickName"), "avatar" to (p.str("avatar") ?: ""),
                        "department" to p.str("department"), "creator" to (it == a.str("creator")))) } },
                "contact" to a.get("contacts")?.takeIf { it.isJsonObject }?.asJsonObject?.let { c ->
                    json("contactsNickName" to c.str("contactsNickName"), "contactDetails" to JsonArray().apply {
                        c.list("contactDetails").objects().forEach { d -> add(d.deepCopy().apply {
                            addProperty("nickname", creator.str("nickName")); addProperty("avatar", creator.str("avatar") ?: "")
                            addProperty("address", a.str("address")) }) }
                    })
                })
        }
        s.route("DELETE", "/v1/activity/offline/{activityId}.json") { call ->
            val a = offlineActivity(offline, call.params["activityId"])
            if (a.str("creator") != me(call)) throw Failure("403", "only the creator may delete it")
            offline.remove(a)
            null
        }
    }

    /**
     * Serves a route that another job group's file also serves: tried first, it answers the calls
     * that [mine] accepts and passes the rest on to the next route for the same path.
     */
    private fun shared(s: StubServer, method: String, path: String, mine: (Call) -> Boolean, handler: (Call) -> Any?) {
        s.route(method, path, first = true) { call -> if (mine(call)) handler(call) else pass() }
    }
}
