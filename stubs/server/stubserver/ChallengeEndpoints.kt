// Stand-in backend: the challenges' endpoints, computed from the server's state (seed.json "challenge").
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate

/**
 * Challenges. Dates in the seed are day offsets from the day the server starts.
 *
 * Shared endpoints: join, exit, punch-in (complete), task reward (energy) and remind (subscribe)
 * are also called for other sections' activities. Each section plugs its own activities in with
 * [hooks]: `ChallengeEndpoints.hook("join", { id -> id in myIds }) { call, id -> ... }` in its
 * register(); the first hook that owns the activity id answers, challenges are tried last.
 */
object ChallengeEndpoints {

    class Hook(val owns: (String) -> Boolean, val handle: (Call, String) -> Any?)

    /** "join", "exit", "complete", "energy", "subscribe" → hooks of other sections. */
    val hooks = HashMap<String, MutableList<Hook>>()

    fun hook(kind: String, owns: (String) -> Boolean, handle: (Call, String) -> Any?) {
        hooks.getOrPut(kind) { ArrayList() }.add(Hook(owns, handle))
    }

    private fun shared(s: StubServer, method: String, path: String, kind: String, id: (Call) -> String,
                       mine: (Call, String) -> Any?) =
        s.route(method, path) { call ->
            val activityId = id(call)
            hooks[kind]?.firstOrNull { it.owns(activityId) }?.handle?.invoke(call, activityId) ?: mine(call, activityId)
        }

    private class Challenge(val json: JsonObject, val id: String, val initiator: String?) {
        val members = LinkedHashSet<String>()
        val energy = HashMap<String, Int>()
        val done = HashMap<String, HashSet<String>>()      // account → task ids completed
        val water = HashMap<String, Int>()                 // "account|task" → ml so far
        val got = HashMap<String, HashSet<String>>()       // account → task ids / extra keys rewarded
        val marks = HashMap<String, Int>()
        val subscribers = HashSet<String>()
        val today get() = LocalDate.now()
        val start: LocalDate get() = today.plusDays(json.get("startDay").asLong)
        val signUp: LocalDate get() = today.plusDays(json.get("signUpDay")?.asLong ?: (json.get("startDay").asLong - 3))
        val days get() = json.get("days").asInt
        val end: LocalDate get() = start.plusDays(days - 1L)
        val rest get() = json.getAsJsonArray("restDays")?.map { it.asInt }?.toSet() ?: emptySet()
        val templates get() = json.getAsJsonArray("tasks").map { it.asJsonObject }
        val status
            get() = when {
                today < signUp -> "nobegin"
                today < start -> "signup"
                today <= end -> "ongoing"
                else -> "end"
            }
        val todayIndex get() = (today.toEpochDay() - start.toEpochDay()).toInt()

        fun taskIds(day: Int) = if (day in rest) emptyList() else templates.indices.map { "$id-$day-$it" }
        fun template(taskId: String) = templates[taskId.substringAfterLast('-').toInt()]
        fun dayOf(taskId: String) = taskId.removePrefix("$id-").substringBefore('-').toInt()
        fun doneDays(who: String) = (0 until days).count { d -> taskIds(d).let { it.isNotEmpty() && done[who].orEmpty().containsAll(it) } }
        fun finishRate(who: String): Int {
            val total = (0..minOf(todayIndex, days - 1)).sumOf { taskIds(it).size }
            return if (total <= 0) 0 else done[who].orEmpty().size * 100 / total
        }
    }

    fun register(s: StubServer) {
        val seed = s.seed.getAsJsonObject("challenge")
        val challenges = seed.getAsJsonArray("challenges").map { it.asJsonObject }.map { c ->
            Challenge(c, c.get("activityId").asString, c.get("initiator")?.asString).apply {
                c.getAsJsonArray("progress")?.forEach { p ->
                    val who = p.asJsonObject.get("accountId").asString
                    members.add(who)
                    energy[who] = p.asJsonObject.get("energy")?.asInt ?: 0
                    p.asJsonObject.getAsJsonArray("doneDays")?.forEach { d -> done.getOrPut(who) { HashSet() }.addAll(taskIds(d.asInt)) }
                }
            }
        }.toMutableList()
        val teams = seed.getAsJsonArray("teams").map { it.asJsonObject }.toMutableList()
        val people = seed.getAsJsonArray("people").map { it.asJsonObject }
        var nextId = 100

        fun challenge(id: String) = challenges.firstOrNull { it.id == id } ?: throw Failure("400", "no such challenge")
        fun person(id: String?) = s.users.firstOrNull { it.get("accountId").asString == id } ?: people.firstOrNull { it.get("accountId").asString == id }
        fun account(id: String?) = person(id).let { p ->
            mapOf("accountId" to id, "nickName" to p?.get("nickName")?.asString, "avatar" to (p?.get("avatar")?.asString ?: ""),
                "userName" to p?.get("nickName")?.asString)
        }
        fun book(id: String?) = mapOf("department" to person(id)?.get("department")?.asString)
        fun me(call: Call) = call.user!!.get("accountId").asString
        fun teamMembers(t: JsonObject) = t.getAsJsonArray("members").map { it.asString }
        fun teamsOf(c: Challenge) = teams.filter { it.get("activityId").asString == c.id }
        fun teamOf(c: Challenge, who: String) = teamsOf(c).firstOrNull { who in teamMembers(it) }
        fun team(id: String) = teams.firstOrNull { it.get("teamId").asString == id } ?: throw Failure("400", "no such team")
        fun date(d: LocalDate) = "$d 00:00:00"

        fun summary(c: Challenge, who: String): MutableMap<String, Any?> = mutableMapOf(
            "activityId" to c.id, "tenantId" to "t1", "title" to c.json.get("title").asString,
            "challengeType" to c.json.get("challengeType").asString, "createMode" to c.json.get("createMode").asString,
            "joinMode" to c.json.get("joinMode").asString, "scoring" to c.marks.values.takeIf { it.isNotEmpty() }
                ?.let { String.format("%.1f", it.average() / 2) },
            "isRAR" to (c.json.getAsJsonArray("rewards")?.size() ?: 0 > 0), "gmtSignUp" to date(c.signUp),
            "gmtStart" to date(c.start), "gmtEnd" to date(c.end), "dateStatus" to c.status, "days" to c.days.toString(),
            "initiator" to account(c.initiator), "participants" to c.members.take(5).map { account(it) },
            "participantsNum" to c.members.size.toString(), "joined" to (who in c.members),
            "bannerJson" to mapOf("type" to "image", "data" to ""), "extend" to mapOf("descCover" to "", "infoCover" to "")
        )

        HomeEndpoints.joined["challenge"] = { who ->
            challenges.filter { who in it.members || who == it.initiator }
                .map { c -> summary(c, who).apply { put("category", "challenge"); put("joinCnt", c.members.size.toString()) } }
        }

        fun visible(c: Challenge, who: String) = c.json.get("joinMode").asString != "privacy" || who in c.members || who == c.initiator
        fun page(call: Call, list: List<Challenge>): List<Any> {
            val index = call.query("pageIndex")?.toInt() ?: 0  // the app counts pages from 0
            val size = call.query("pageSize")?.toInt() ?: 10
            return list.drop(index * size).take(size).map { summary(it, me(call)) }
        }
        s.route("GET", "/v1/activity/challenge/list4c_more.json") { call -> page(call, challenges.filter { visible(it, me(call)) }) }
        s.route("GET", "/v1/activity/challenge/list4c_more_my.json") { call ->
            page(call, challenges.filter { me(call) in it.members || me(call) == it.initiator })
        }
        fun created(who: String) = challenges.count { it.initiator == who && it.json.get("createMode").asString == "individual" }
        val limit = seed.get("createLimit").asInt
        s.route("GET", "/v1/activity/challenge/c/more3.json") { call -> created(me(call)) < limit }
        s.route("POST", "/v1/activity/challenge/c/create.json") { call ->
            val b = call.body
            if (b.get("title")?.asString.isNullOrBlank() || b.get("days")?.asString.isNullOrBlank()) throw Failure("400", "title and days required")
            val start = LocalDate.parse(b.get("gmtStart").asString.substring(0, 10))
            if (!start.isAfter(LocalDate.now())) throw Failure("400", "start must be in the future")
            val type = b.get("taskType").asString
            val limitKey = mapOf("walk" to "targetStep", "drinkingWater" to "drinkWater", "sleep" to "bedTime")[type]!!
            val task = JsonObject().apply {
                addProperty("taskType", type); addProperty("title", b.get("title").asString); addProperty("energy", "5")
                add("taskLimit", JsonObject().apply { addProperty(limitKey, b.get(limitKey).asString) })
            }
            val existing = b.get("activityId")?.asString
            val json = if (existing != null) {
                val c = challenge(existing)
                if (c.initiator != me(call)) throw Failure("400", "only the initiator edits")
                if (c.status != "signup" && c.status != "nobegin") throw Failure("400", "already started")
                c.json
            } else {
                if (created(me(call)) >= limit) throw Failure("400", "too many challenges")
                JsonObject().also { j ->
                    j.addProperty("activityId", "c${nextId++}"); j.addProperty("createMode", "individual")
                    j.addProperty("signUpDay", 0); j.addProperty("challengeType", type); j.addProperty("joinMode", b.get("joinMode").asString)
                    challenges.add(0, Challenge(j, j.get("activityId").asString, me(call)))
                }
            }
            json.addProperty("title", b.get("title").asString)
            json.addProperty("days", b.get("days").asString.toInt())
            json.addProperty("startDay", start.toEpochDay() - LocalDate.now().toEpochDay())
            json.add("tasks", JsonArray().apply { add(task) })
            json.add("rewards", b.getAsJsonArray("rewards") ?: JsonArray())
            json.get("activityId").asString
        }

        s.route("GET", "/v1/activity/challenge/c/{activityId}.json") { call ->
            val c = challenge(call.params.getValue("activityId"))
            val who = me(call)
            summary(c, who).apply {
                put("participantsNum", c.members.size)
                put("isInitiator", who == c.initiator)
                put("fileKey", c.json.get("fileKey")?.asString)
                put("isScoring", who in c.marks)
                put("subscribe", who in c.subscribers)
                put("duration", c.days - 1)
                put("totalEnergy", (c.energy[who] ?: 0).toString())
                put("avgTaskNum", c.templates.size.toString())
                put("ranks", mapOf("join" to (who in c.members)))
                put("rewards", c.json.getAsJsonArray("rewards") ?: JsonArray())
                put("signRewards", c.json.getAsJsonArray("signRewards")?.map { it.asJsonObject }?.map { r ->
                    val key = "extra:${r.get("signMode").asString}:${r.get("target").asString}"
                    mapOf("target" to r.get("target").asString, "energy" to r.get("energy").asString, "signMode" to r.get("signMode").asString,
                        "isComplete" to (c.doneDays(who) >= r.get("target").asInt), "isGet" to (key in c.got[who].orEmpty()))
                })
                put("tasks", (0 until c.days).filter { it !in c.rest }.associate { day ->
                    day.toString() to c.taskIds(day).map { taskId ->
                        val t = c.template(taskId)
                        mapOf("taskId" to taskId, "activityGroupId" to "${c.id}-$day", "title" to t.get("title").asString,
                            "subTitle" to t.get("subTitle")?.asString, "taskType" to t.get("taskType").asString,
                            "energy" to t.get("energy")?.asString, "isComplete" to (taskId in c.done[who].orEmpty()),
                            "isGet" to (taskId in c.got[who].orEmpty()),
                            "taskDetail" to mapOf("taskLimit" to t.getAsJsonObject("taskLimit"), "media" to t.getAsJsonObject("media"),
                                "extend" to t.get("extend")?.asString))
                    }
                })
                put("recommend", challenges.filter { it !== c && visible(it, who) && it.status != "end" }.take(3).map { summary(it, who) })
            }
        }

        // Personal sign-in: join and exit (shared with other sections' activities through hooks).
        shared(s, "POST", "/v1/activities/{activityId}/join.json", "join", { it.params.getValue("activityId") }) { call, id ->
            val c = challenge(id)
            if (me(call) in c.members) throw Failure("400", "already joined")
            if (c.status != "signup" && c.status != "nobegin") throw Failure("400", "sign-up is closed")
            if (c.json.get("joinMode").asString == "team") throw Failure("400", "join a team")
            c.members.add(me(call)); null
        }
        shared(s, "PUT", "/v1/activities/{activityId}/exit.json", "exit", { it.params.getValue("activityId") }) { call, id ->
            val c = challenge(id)
            if (!c.members.remove(me(call))) throw Failure("400", "not joined")
            null
        }
        s.route("GET", "/v1/activities/{activityId}/rank.json") { call ->
            val c = challenge(call.params.getValue("activityId"))
            mapOf("join" to (me(call) in c.members),
                "personsRank" to c.members.map { mapOf("account" to account(it), "tenantBook" to book(it)) })
        }

        // Ranks: energy (integrate) and completion, by person and by team.
        fun personRanks(c: Challenge, by: (String) -> Int) = c.members.sortedByDescending(by).mapIndexed { i, who ->
            mapOf("rank" to i + 1, "account" to account(who), "tenantBook" to book(who),
                "integrate" to (c.energy[who] ?: 0).toString(), "finishRate" to c.finishRate(who).toString())
        }
        fun teamRanks(c: Challenge, by: (JsonObject) -> Int) = teamsOf(c).sortedByDescending(by).mapIndexed { i, t ->
            mapOf("rank" to i + 1, "team" to mapOf("teamId" to t.get("teamId").asString, "name" to t.get("name").asString,
                "slogan" to t.get("slogan")?.asString, "decoration" to t.getAsJsonObject("decoration")),
                "teamScore" to teamMembers(t).sumOf { c.energy[it] ?: 0 }.toString(),
                "teamFinishRate" to teamMembers(t).map { c.finishRate(it) }.average().let { if (it.isNaN()) 0 else it.toInt() }.toString())
        }
        s.route("GET", "/v1/activities/rankList.json/{activityId}/{pageNum}/{pageSize}") { call ->
            val c = challenge(call.params.getValue("activityId"))
            val who = me(call)
            val from = call.params.getValue("pageNum").toInt() * call.params.getValue("pageSize").toInt()
            val size = call.params.getValue("pageSize").toInt()
            val integrate = personRanks(c) { c.energy[it] ?: 0 }
            val persons = personRanks(c) { c.finishRate(it) }
            val teamScore = teamRanks(c) { t -> teamMembers(t).sumOf { c.energy[it] ?: 0 } }
            val teamFinish = teamRanks(c) { t -> teamMembers(t).map { c.finishRate(it) }.average().let { if (it.isNaN()) 0 else it.toInt() } }
            val mine = { l: List<Map<String, Any?>> -> l.firstOrNull { (it["account"] as Map<*, *>)["accountId"] == who } }
            val myTeam = teamOf(c, who)?.get("teamId")?.asString
            val ofTeam = { l: List<Map<String, Any?>> -> l.firstOrNull { (it["team"] as Map<*, *>)["teamId"] == myTeam } }
            mapOf("integrateRank" to integrate.drop(from).take(size), "currentIntegrateRank" to mine(integrate),
                "personsRank" to persons.drop(from).take(size), "currentPersonsRank" to mine(persons),
                "teamsRank" to teamScore.drop(from).take(size), "currentTeamRank" to ofTeam(teamScore),
                "teamsFinishRank" to teamFinish.drop(from).take(size), "currentTeamFinishRank" to ofTeam(teamFinish),
                "cwcRankingVO" to mapOf("duration" to minOf(c.todayIndex + 1, c.days).coerceAtLeast(0).toString(),
                    "completeNum" to c.doneDays(who).toString(), "finishRate" to c.finishRate(who).toString(),
                    "taskGroupComplete" to (0 until c.days).map { d ->
                        mapOf("dayKey" to d.toString(), "completeStatus" to (c.taskIds(d).isNotEmpty() && c.done[who].orEmpty().containsAll(c.taskIds(d))))
                    }))
        }
        s.route("GET", "/v1/teams/{teamId}/challenge/members/{activityId}.json") { call ->
            val c = challenge(call.params.getValue("activityId"))
            val members = teamMembers(team(call.params.getValue("teamId")))
            fun member(who: String, score: Int, finish: Int) = mapOf("scoreRank" to score, "finishRateRank" to finish,
                "score" to (c.energy[who] ?: 0).toString(), "finishRate" to c.finishRate(who).toString(),
                "account" to account(who), "tenantBook" to book(who))
            val byScore = members.sortedByDescending { c.energy[it] ?: 0 }
            val byFinish = members.sortedByDescending { c.finishRate(it) }
            val all = members.associateWith { member(it, byScore.indexOf(it) + 1, byFinish.indexOf(it) + 1) }
            mapOf("scoreTeamMembers" to byScore.map { all[it] }, "finishTeamMembers" to byFinish.map { all[it] },
                "currentScore" to all[me(call)], "currentFinish" to all[me(call)])
        }

        // Teams.
        fun teamItem(c: Challenge, t: JsonObject, who: String) = mapOf("id" to t.get("teamId").asString,
            "teamId" to t.get("teamId").asString, "activityId" to c.id, "name" to t.get("name").asString,
            "slogan" to t.get("slogan")?.asString, "decoration" to t.getAsJsonObject("decoration"),
            "joinMode" to t.get("joinMode").asString, "creator" to teamMembers(t).firstOrNull(),
            "joinedCnt" to teamMembers(t).size.toString(), "joined" to (who in teamMembers(t)))
        fun limit(c: Challenge) = mapOf("team" to c.json.getAsJsonObject("teamLimit"))
        s.route("GET", "/v1/teams/{activityId}/list.json") { call ->
            val c = challenge(call.params.getValue("activityId"))
            mapOf("teamLimit" to limit(c), "actJoinMode" to c.json.get("joinMode").asString,
                "teams" to teamsOf(c).map { teamItem(c, it, me(call)) },
                "currentTeam" to teamOf(c, me(call))?.let { teamItem(c, it, me(call)) })
        }
        s.route("GET", "/v1/teams/{teamId}/members/{activityId}.json") { call ->
            val c = challenge(call.params.getValue("activityId"))
            val t = team(call.params.getValue("teamId"))
            val who = me(call)
            mapOf("team" to teamItem(c, t, who), "teamLimit" to limit(c), "joined" to (who in teamMembers(t)),
                "isTeamLeader" to (teamMembers(t).firstOrNull() == who),
                "teamMembers" to teamMembers(t).mapIndexed { i, m ->
                    mapOf("account" to account(m), "tenantBook" to book(m), "isTeamLeader" to (i == 0), "isMe" to (m == who))
                })
        }
        fun checkCanJoin(c: Challenge, who: String) {
            if (teamOf(c, who) != null) throw Failure("400", "already in a team")
            if (c.status == "end") throw Failure("400", "challenge ended")
        }
        s.route("POST", "/v1/teams/{teamId}/members.json") { call ->
            val t = team(call.params.getValue("teamId"))
            val c = challenge(t.get("activityId").asString)
            checkCanJoin(c, me(call))
            val max = c.json.getAsJsonObject("teamLimit")?.get("tmemberCnt")?.asInt ?: Int.MAX_VALUE
            if (teamMembers(t).size >= max) throw Failure("400", "team is full")
            t.getAsJsonArray("members").add(me(call)); c.members.add(me(call)); null
        }
        s.route("PUT", "/v1/teams/{teamId}/members.json") { call ->
            val t = team(call.params.getValue("teamId"))
            val c = challenge(t.get("activityId").asString)
            val members = t.getAsJsonArray("members")
            if (members.none { it.asString == me(call) }) throw Failure("400", "not in this team")
            members.remove(members.indexOfFirst { it.asString == me(call) })
            c.members.remove(me(call))
            if (members.isEmpty) teams.remove(t)
            null
        }
        s.route("POST", "/v1/teams/create.json") { call ->
            val c = challenge(call.bodyString("activityId") ?: "")
            if (call.bodyString("name").isNullOrBlank()) throw Failure("400", "name required")
            checkCanJoin(c, me(call))
            val t = JsonObject().apply {
                addProperty("teamId", "team${nextId++}"); addProperty("activityId", c.id)
                listOf("name", "slogan", "joinMode").forEach { addProperty(it, call.bodyString(it)) }
                add("decoration", call.body.getAsJsonObject("decoration")); add("members", JsonArray().apply { add(me(call)) })
            }
            teams.add(t); c.members.add(me(call))
            t.get("teamId").asString
        }
        s.route("PUT", "/v1/teams/{teamId}.json") { call ->
            val t = team(call.params.getValue("teamId"))
            if (teamMembers(t).firstOrNull() != me(call)) throw Failure("400", "only the leader edits")
            if (call.bodyString("name").isNullOrBlank()) throw Failure("400", "name required")
            listOf("name", "slogan", "joinMode").forEach { t.addProperty(it, call.bodyString(it)) }
            t.add("decoration", call.body.getAsJsonObject("decoration")); null
        }

        // Tasks: detail, punch-in, rewards.
        fun owner(taskOrGroup: String) = challenges.firstOrNull { taskOrGroup.startsWith(it.id + "-") }?.id ?: taskOrGroup
        s.route("GET", "/v1/account/task/{activityId}/{activityGroupId}/{taskId}/getInfo.json") { call ->
            val c = challenge(call.params.getValue("activityId"))
            val key = "${me(call)}|${call.params.getValue("taskId")}"
            mapOf("finishStatus" to c.water[key]?.toString())
        }
        shared(s, "PUT", "/v1/account/task/{taskId}/complete.json", "complete",
            { call -> call.bodyString("activityId") ?: owner(call.params.getValue("taskId")) }) { call, id ->
            val c = challenge(id)
            val who = me(call)
            val taskId = call.params.getValue("taskId")
            if (who !in c.members) throw Failure("400", "not joined")
            if (c.status != "ongoing" || c.dayOf(taskId) != c.todayIndex) throw Failure("400", "not today's task")
            if (call.body.get("isDrinkWater")?.asBoolean == true) {
                val ml = call.body.get("finishStatus").asInt
                c.water["$who|$taskId"] = ml
                val target = c.template(taskId).getAsJsonObject("taskLimit").get("drinkWater").asInt
                if (ml >= target) c.done.getOrPut(who) { HashSet() }.add(taskId)
            } else c.done.getOrPut(who) { HashSet() }.add(taskId)
            null
        }
        shared(s, "POST", "/v1/task/center/energy.json", "energy", { it.bodyString("activityId") ?: "" }) { call, id ->
            val c = challenge(id)
            val who = me(call)
            val taskId = call.bodyString("taskId") ?: ""
            if (taskId !in c.done[who].orEmpty()) throw Failure("400", "task not complete")
            if (!c.got.getOrPut(who) { HashSet() }.add(taskId)) throw Failure("400", "already received")
            c.energy.merge(who, c.template(taskId).get("energy").asInt, Int::plus); null
        }
        s.route("POST", "/v1/activity/challenge/energy.json") { call ->
            val c = challenge(call.bodyString("activityId") ?: "")
            val who = me(call)
            val r = c.json.getAsJsonArray("signRewards").map { it.asJsonObject }
                .firstOrNull { it.get("signMode").asString == call.bodyString("signMode") && it.get("target").asString == call.bodyString("target") }
                ?: throw Failure("400", "no such reward")
            if (c.doneDays(who) < r.get("target").asInt) throw Failure("400", "target not reached")
            if (!c.got.getOrPut(who) { HashSet() }.add("extra:${r.get("signMode").asString}:${r.get("target").asString}")) throw Failure("400", "already received")
            c.energy.merge(who, r.get("energy").asInt, Int::plus); null
        }
        shared(s, "POST", "/v1/push/subscribe.json", "subscribe", { it.bodyString("subsContent") ?: "" }) { call, id ->
            val c = challenge(id)
            if (c.status != "nobegin") throw Failure("400", "sign-up already open")
            c.subscribers.add(me(call)); null
        }
        s.route("POST", "/v1/actMark/create.json") { call ->
            val c = challenge(call.bodyString("targetId") ?: "")
            val who = me(call)
            if (who !in c.members || c.status != "end") throw Failure("400", "only members of an ended challenge score")
            if (who in c.marks) throw Failure("400", "already scored")
            c.marks[who] = call.bodyString("markSource")!!.toInt(); null
        }
    }
}
