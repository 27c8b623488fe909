// Stand-in backend: the home tab's endpoints, computed from the server's state (seed.json "home").
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Home tab, ranks, the task center (daily check-in, rewards) and steps. */
object HomeEndpoints {
    /** Category → the caller's activities in it (created or joined), filled by the sections that keep them. */
    internal val joined = HashMap<String, (String) -> List<Any>>()

    private val dayFormat = DateTimeFormatter.ofPattern("yyyyMMdd")
    private val timeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private const val DEFAULT_AIM = 6000

    private fun key(day: LocalDate): String = day.format(dayFormat)
    private fun today(): LocalDate = LocalDate.now()
    private fun ids(array: JsonArray?): MutableSet<String> = array?.map { it.asString }?.toMutableSet() ?: HashSet()

    private class Setting(val id: String, val accountId: String, val application: String, val model: String, var status: String)

    fun register(s: StubServer) {
        val home = s.seed.getAsJsonObject("home")
        val people = s.users + home.getAsJsonArray("people").map { it.asJsonObject }
        fun person(id: String) = people.first { it.str("accountId") == id }
        fun me(call: Call) = call.user!!.str("accountId")!!

        // Steps: account → day key → count; targets; score logs; check-in days; tasks done / rewarded.
        val steps = HashMap<String, HashMap<String, Int>>()
        home.getAsJsonObject("stepsDaysAgo").entrySet().forEach { (id, list) ->
            list.asJsonArray.forEachIndexed { ago, n -> steps.getOrPut(id) { HashMap() }[key(today().minusDays(ago.toLong()))] = n.asInt }
        }
        val aims = HashMap<String, Int>()
        home.getAsJsonObject("stepAims").entrySet().forEach { (id, n) -> aims[id] = n.asInt }
        val scoreLogs = ArrayList<Triple<String, LocalDateTime, Int>>()
        home.getAsJsonObject("scoreLogsDaysAgo").entrySet().forEach { (id, logs) ->
            logs.asJsonArray.forEach { scoreLogs.add(Triple(id, LocalDateTime.now().minusDays(it.asJsonArray[0].asLong), it.asJsonArray[1].asInt)) }
        }
        val signin = home.getAsJsonObject("signin")
        val signed = HashMap<String, MutableSet<LocalDate>>()
        signin.getAsJsonObject("signedDaysAgo").entrySet().forEach { (id, days) ->
            signed[id] = days.asJsonArray.map { today().minusDays(it.asLong) }.toMutableSet()
        }
        val tasks = home.getAsJsonArray("tasks").map { it.asJsonObject }
        val done = HashMap<String, MutableSet<String>>()
        val got = HashMap<String, MutableSet<String>>()
        home.getAsJsonObject("tasksDone").entrySet().forEach { (id, list) -> done[id] = ids(list.asJsonArray) }
        home.getAsJsonObject("tasksGot").entrySet().forEach { (id, list) -> got[id] = ids(list.asJsonArray) }
        val settings = ArrayList<Setting>()

        fun stepsOf(id: String, day: String) = steps[id]?.get(day) ?: 0
        fun anonymous(id: String, model: String) = settings.any { it.accountId == id && it.model == model && it.status == "on" }
        fun management(id: String, model: String) = settings.firstOrNull { it.accountId == id && it.model == model }?.let {
            JsonObject().apply { addProperty("settingId", it.id); addProperty("switchStatus", it.status) }
        }

        /** Sorts the scored accounts, pages them when asked and adds the caller's own row. */
        fun <T> ranking(call: Call, scores: Map<String, Int>, model: String, item: (String, String, Int, Boolean) -> T): JsonObject {
            val order = scores.filterValues { it > 0 }.entries.sortedWith(compareBy({ -it.value }, { it.key }))
            val rows = order.mapIndexed { i, e -> item(e.key, (i + 1).toString(), e.value, anonymous(e.key, model)) }
            val index = call.query("pageIndex")?.toIntOrNull()
            val size = call.query("pageSize")?.toIntOrNull() ?: 10
            val page = if (index == null || call.query("isPage") == "false") rows else rows.drop(index * size).take(size)
            val self = order.indexOfFirst { it.key == me(call) }
            return JsonObject().apply {
                add("ranks", s.gson.toJsonTree(page))
                add("current", s.gson.toJsonTree(item(me(call), if (self < 0) "" else (self + 1).toString(), scores[me(call)] ?: 0, false)))
                add("applicationManagement", management(me(call), model))
            }
        }

        s.route("GET", "/v1/tenants/cultureWall.json") { home.str("cultureWall") }
        s.route("GET", "/v1/app/notices.json") { home.getAsJsonArray("notices").map { it.asJsonObject }.firstOrNull { it.get("online").asBoolean } }
        s.route("GET", "/v1/app/banners.json") { home.getAsJsonArray("banners") }
        s.route("GET", "/v1/activities/join.json") { call ->
            JsonArray().apply {
                home.getAsJsonArray("activityTypes").map { it.asJsonObject }.forEach { group ->
                    val acts = joined[group.str("category")]?.invoke(me(call)).orEmpty()
                    if (acts.isNotEmpty()) add(group.deepCopy().apply { add("acts", s.gson.toJsonTree(acts)) })
                }
            }
        }

        s.route("GET", "/v1/activities/selfRank.json") { call ->
            // A walker in no team of the team walk has no group rank (no activityId).
            val walk = home.getAsJsonObject("teamWalk")
            val teams = walk.getAsJsonArray("teams").map { it.asJsonObject }
            val totals = teams.associateWith { t -> t.getAsJsonArray("members").sumOf { stepsOf(it.asString, key(today())) } }
            val order = teams.sortedByDescending { totals[it] }
            fun row(t: JsonObject) = JsonObject().apply {
                addProperty("rank", order.indexOf(t) + 1)
                listOf("name", "department", "url").forEach { addProperty(it, t.str(it)) }
                addProperty("cnt", totals[t].toString())
            }
            val mine = teams.firstOrNull { t -> t.getAsJsonArray("members").any { it.asString == me(call) } } ?: return@route JsonObject()
            JsonObject().apply {
                addProperty("activityId", walk.str("activityId"))
                addProperty("title", walk.str("title"))
                add("ranks", JsonArray().apply { order.forEach { add(row(it)) } })
                add("current", row(mine))
            }
        }

        s.route("GET", "/v1/step/{dayKey}/rank.json") { call ->
            val day = call.params.getValue("dayKey")
            ranking(call, people.associate { it.str("accountId")!! to stepsOf(it.str("accountId")!!, day) }, "stepRank") { id, rank, n, hidden ->
                val p = person(id)
                mapOf(
                    "rank" to rank,
                    "account" to mapOf("accountId" to id, "nickName" to if (hidden) "Anonymous" else p.str("nickName"),
                        "avatar" to if (hidden) "" else p.str("avatar")),
                    "tenantBook" to mapOf("department" to if (hidden) "" else p.str("department")),
                    "healthStep" to mapOf("stepCnt" to n.toString()),
                )
            }
        }

        s.route("GET", "/v1/score/vitality/rank.json") { call ->
            val begin = LocalDateTime.parse(call.query("beginGmtCreate") ?: throw Failure("400", "beginGmtCreate required"), timeFormat)
            val end = LocalDateTime.parse(call.query("endGmtCreate") ?: throw Failure("400", "endGmtCreate required"), timeFormat)
            val sums = scoreLogs.filter { !it.second.isBefore(begin) && !it.second.isAfter(end) }
                .groupBy { it.first }.mapValues { e -> e.value.sumOf { it.third } }
            ranking(call, sums, "vitalityRank") { id, rank, n, hidden ->
                val p = person(id)
                mapOf("rowNo" to rank, "nickName" to if (hidden) "Anonymous" else p.str("nickName"),
                    "avatar" to if (hidden) "" else p.str("avatar"), "department" to if (hidden) "" else p.str("department"),
                    "score" to n.toString())
            }
        }

        s.route("POST", "/v1/application/management/create.json") { call ->
            val application = call.bodyString("application") ?: throw Failure("400", "application required")
            val model = call.bodyString("model") ?: throw Failure("400", "model required")
            if (settings.any { it.accountId == me(call) && it.application == application && it.model == model }) {
                throw Failure("400", "setting already exists")
            }
            Setting("$application-${me(call)}-$model", me(call), application, model, call.bodyString("switchStatus") ?: "off")
                .also { settings.add(it) }.id
        }
        s.route("PUT", "/v1/application/management/{settingId}.json") { call ->
            val setting = settings.firstOrNull { it.id == call.params["settingId"] && it.accountId == me(call) }
                ?: throw Failure("404", "setting not found")
            setting.status = call.bodyString("switchStatus") ?: setting.status
            null
        }

        // The task center: this week's check-in days and the starter tasks.
        fun streak(id: String): Int {
            var day = if (today() in signed[id].orEmpty()) today() else today().minusDays(1)
            var n = 0
            while (day in signed[id].orEmpty()) { n++; day = day.minusDays(1) }
            return n
        }
        fun energyOf(day: LocalDate) = signin.getAsJsonArray("energy")[day.dayOfWeek.value - 1].asInt
        s.route("GET", "/v1/task/center/task.json") { call ->
            val monday = today().with(DayOfWeek.MONDAY)
            JsonObject().apply {
                addProperty("signInRule", signin.str("rule"))
                addProperty("continuousNum", streak(me(call)).toString())
                add("signin", JsonArray().apply {
                    (0L..6L).map { monday.plusDays(it) }.forEach { day ->
                        add(JsonObject().apply {
                            addProperty("datKey", key(day))
                            addProperty("taskId", "signin-${key(day)}")
                            addProperty("energy", energyOf(day).toString())
                            addProperty("isComplete", day in signed[me(call)].orEmpty())
                        })
                    }
                })
                add("initial", JsonArray().apply {
                    tasks.forEach { t ->
                        add(t.deepCopy().apply {
                            addProperty("isComplete", t.str("taskId") in done[me(call)].orEmpty())
                            addProperty("isGet", t.str("taskId") in got[me(call)].orEmpty())
                        })
                    }
                })
            }
        }
        s.route("POST", "/v1/task/center/signin.json") { call ->
            if (call.bodyString("taskId") != "signin-${key(today())}") throw Failure("400", "only today can be checked in")
            if (!signed.getOrPut(me(call)) { HashSet() }.add(today())) throw Failure("400", "already checked in today")
            scoreLogs.add(Triple(me(call), LocalDateTime.now(), energyOf(today())))
            streak(me(call)).toString()
        }
        s.route("POST", "/v1/task/center/energy.json") { call ->
            // Only the task center's own tasks are answered here; other activities' tasks go on.
            val task = tasks.firstOrNull { it.str("taskId") == call.bodyString("taskId") } ?: pass()
            val id = task.str("taskId")!!
            if (id !in done[me(call)].orEmpty()) throw Failure("400", "task not complete")
            if (!got.getOrPut(me(call)) { HashSet() }.add(id)) throw Failure("400", "reward already received")
            scoreLogs.add(Triple(me(call), LocalDateTime.now(), task.str("energy")!!.toInt()))
            task.str("energy")
        }

        // Steps: the day's count, the app's sync, the target and the month's statistics.
        fun aimOf(id: String) = aims[id] ?: 0
        s.route("GET", "/v1/step/list.json") { call ->
            (call.query("dayKeyList") ?: "").split(",").filter { it.isNotBlank() }.map { day ->
                mapOf("accountId" to me(call), "dayKey" to day, "stepCnt" to stepsOf(me(call), day), "aimStepCnt" to aimOf(me(call)))
            }
        }
        s.route("GET", "/v1/step/today.json") { call ->
            mapOf("accountId" to me(call), "dayKey" to key(today()), "stepCnt" to stepsOf(me(call), key(today())).toString(),
                "aimStepCnt" to aimOf(me(call)).toString())
        }
        s.route("PUT", "/v1/step/app-sync.json") { call ->
            val time = call.bodyString("timestamp")?.toLongOrNull() ?: throw Failure("400", "timestamp required")
            val step = call.body.get("step")?.asInt ?: throw Failure("400", "step required")
            if (step < 0) throw Failure("400", "negative steps")
            val day = Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate()
            steps.getOrPut(me(call)) { HashMap() }[key(day)] = step
            null
        }
        fun target(call: Call): Int {
            if (call.bodyString("quotaType") != "steps") throw Failure("400", "unknown quota")
            return call.bodyString("quotaValue")?.toIntOrNull()?.takeIf { it > 0 } ?: throw Failure("400", "bad target")
        }
        s.route("POST", "/v1/quota/steps/create.json") { call ->
            val value = target(call)
            if (me(call) in aims) throw Failure("400", "target already set")
            aims[me(call)] = value
            // Setting a first target completes the matching starter task.
            tasks.filter { it.str("taskType") == "firstaimStep" }.forEach { done.getOrPut(me(call)) { HashSet() }.add(it.str("taskId")!!) }
            null
        }
        s.route("PUT", "/v1/quota/steps/update.json") { call ->
            val value = target(call)
            if (me(call) !in aims) throw Failure("400", "no target yet")
            aims[me(call)] = value
            null
        }
        s.route("GET", "/v1/step/statistics/list.json") { call ->
            val begin = LocalDate.parse(call.query("beginDayKey") ?: throw Failure("400", "beginDayKey required"), dayFormat)
            val end = LocalDate.parse(call.query("endDayKey") ?: throw Failure("400", "endDayKey required"), dayFormat)
            if (end.isBefore(begin)) throw Failure("400", "end before begin")
            val days = generateSequence(begin) { it.plusDays(1) }.takeWhile { !it.isAfter(end) }.map { key(it) }.toList()
            val counts = days.associateWith { stepsOf(me(call), it) }
            val aim = aims[me(call)] ?: DEFAULT_AIM
            mapOf(
                "dayAverageStep" to (counts.values.sum() / days.size).toString(),
                "standardDays" to counts.values.count { it >= aim }.toString(),
                "stepStatisticsMap" to counts.mapValues { it.value.toString() },
            )
        }
    }
}
