// Stand-in backend: the health screens' endpoints, computed from the server's state (seed.json "health").
// Health evaluation, health plans and their task punch-in, the health column, health
// consultation.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.concurrent.atomic.AtomicLong

object HealthEndpoints {

    private fun JsonObject.arr(name: String): JsonArray = getAsJsonArray(name) ?: JsonArray().also { add(name, it) }
    private fun JsonObject.obj(name: String): JsonObject = getAsJsonObject(name) ?: JsonObject().also { add(name, it) }
    private fun JsonArray.objs(): List<JsonObject> = map { it.asJsonObject }
    private fun json(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        pairs.forEach { (k, v) ->
            when (v) {
                null -> add(k, JsonNull.INSTANCE)
                is JsonElement -> add(k, v)
                is Number -> addProperty(k, v)
                is Boolean -> addProperty(k, v)
                else -> addProperty(k, v.toString())
            }
        }
    }

    private val dateTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private val ids = AtomicLong(900_000)

    fun register(s: StubServer) {
        val health = s.seed.getAsJsonObject("health")
        evaluation(s, health)
        plans(s, health)
        column(s, health)
        consultation(s, health)
    }

    private fun account(call: Call) = call.user!!.str("accountId")!!

    /** A plan's status follows today's date: sign-up before its start, ongoing until its end, then end. */
    private fun planStatus(p: JsonObject): String {
        val today = LocalDate.now()
        return when {
            today.isBefore(LocalDate.parse(p.str("startDate"))) -> "signup"
            today.isAfter(LocalDate.parse(p.str("endDate"))) -> "end"
            else -> "ongoing"
        }
    }

    /** Evaluations: categories, details, questions, submitting answers and the computed reports. */
    private fun evaluation(s: StubServer, health: JsonObject) {
        val evaluations = health.arr("evaluations").objs()
        val reports = health.arr("reports")
        fun find(id: String?) = evaluations.firstOrNull { it.str("evaluationId") == id }
            ?: throw Failure("404", "no evaluation $id")
        fun questions(e: JsonObject) = e.arr("dimensions").objs().flatMap { it.arr("questions").objs() }
        fun mine(call: Call, e: JsonObject) = reports.objs()
            .filter { it.str("accountId") == account(call) && it.str("evaluationId") == e.str("evaluationId") }
        fun latest(call: Call, e: JsonObject) = mine(call, e).lastOrNull()?.str("reportId")

        s.route("GET", "/v1/evaluation/list.json") { call ->
            JsonArray().apply {
                evaluations.forEach {
                    add(json("evaluationId" to it.str("evaluationId"), "title" to it.str("title"),
                        "evaluationRecordKey" to latest(call, it)))
                }
            }
        }
        s.route("GET", "/v1/evaluation/{id}.json") { call ->
            val e = find(call.params["id"])
            json("evaluationId" to e.str("evaluationId"), "title" to e.str("title"),
                "evaluationRecordKey" to latest(call, e),
                "completedEvaluationTimes" to reports.objs().count { it.str("evaluationId") == e.str("evaluationId") },
                "questionNumber" to questions(e).size, "summary" to e.obj("summary"))
        }
        s.route("GET", "/v1/evaluation/{id}/question/list.json") { call ->
            // One group per dimension; the app flattens them in order.
            JsonArray().apply {
                find(call.params["id"]).arr("dimensions").objs().forEach { d ->
                    add(json("questions" to JsonArray().apply {
                        d.arr("questions").objs().forEach { q ->
                            add(json("questionId" to q.str("questionId"), "title" to q.str("title"),
                                "material" to q.obj("material"),
                                "answers" to JsonArray().apply {
                                    q.arr("answers").objs().forEach { a ->
                                        add(json("answerId" to a.str("answerId"), "title" to a.str("title")))
                                    }
                                }))
                        }
                    }))
                }
            }
        }
        s.route("POST", "/v1/evaluation/record/{id}/log/create.json") { call ->
            val e = find(call.params["id"])
            val sent = JsonParser.parseString(call.request.body.clone().readUtf8()).asJsonArray.objs()
                .associate { it.str("questionId") to it.str("answerId") }
            val answers = JsonObject()
            questions(e).forEach { q ->
                val answerId = sent[q.str("questionId")]
                if (q.arr("answers").objs().none { it.str("answerId") == answerId })
                    throw Failure("400", "question ${q.str("questionId")} not answered")
                answers.addProperty(q.str("questionId"), answerId)
            }
            val reportId = ids.incrementAndGet().toString()
            reports.add(json("reportId" to reportId, "evaluationId" to e.str("evaluationId"), "accountId" to account(call),
                "reportDate" to LocalDateTime.now().format(dateTime), "answers" to answers))
            reportId
        }
        s.route("GET", "/v1/evaluation/report/{evaluationId}/{reportId}.json") { call ->
            val e = find(call.params["evaluationId"])
            val history = mine(call, e)
            val index = history.indexOfFirst { it.str("reportId") == call.params["reportId"] }
            if (index < 0) throw Failure("404", "no report ${call.params["reportId"]}")
            fun score(report: JsonObject, qs: List<JsonObject>) = qs.sumOf { q ->
                val id = report.obj("answers").str(q.str("questionId")!!)
                q.arr("answers").objs().first { it.str("answerId") == id }.get("score").asInt
            }
            fun maxScore(qs: List<JsonObject>) = qs.sumOf { q -> q.arr("answers").objs().maxOf { it.get("score").asInt } }
            fun dimension(d: JsonObject) = json("dimensionId" to d.get("dimensionId").asLong, "title" to d.str("title"),
                "evaluationId" to e.str("evaluationId")!!.toLong(),
                "material" to json("mediaId" to d.str("mediaId"), "type" to "image"))
            fun dimensionReports(report: JsonObject) = JsonArray().apply {
                e.arr("dimensions").objs().forEach { d ->
                    val qs = d.arr("questions").objs()
                    add(json("dimension" to dimension(d),
                        "score" to json("score" to score(report, qs) * 100 / maxOf(1, maxScore(qs))),
                        "conclusion" to json("title" to d.str("title"), "material" to json("mediaId" to d.str("mediaId"), "type" to "image"))))
                }
            }
            val report = history[index]
            val total = score(report, questions(e))
            val conclusion = e.arr("conclusions").objs().first { total >= it.get("min").asInt && total <= it.get("max").asInt }
            json("reportDate" to report.str("reportDate"),
                "totalScore" to maxScore(questions(e)), "targetScore" to total,
                "evaluation" to json("evaluationId" to e.str("evaluationId")!!.toLong(), "title" to e.str("title"),
                    "questionNumber" to questions(e).size),
                "score" to json("score" to total),
                "evaluationConclusion" to json("conclusionId" to conclusion.get("conclusionId").asLong,
                    "title" to conclusion.str("title"),
                    "statistic" to json("min" to conclusion.get("min").asInt, "max" to conclusion.get("max").asInt),
                    "material" to json("activityId" to conclusion.str("activityId"))),
                "dimensionReports" to JsonArray().apply {
                    e.arr("dimensions").objs().forEach { d ->
                        add(json("dimensionId" to d.get("dimensionId").asLong, "dimension" to dimension(d)))
                    }
                },
                // Every report of this user up to the one asked for, that one first (the CI report reads [0]).
                "historyReports" to JsonArray().apply {
                    history.take(index + 1).reversed().forEach {
                        add(json("reportDate" to it.str("reportDate"), "score" to json("score" to score(it, questions(e))),
                            "reports" to dimensionReports(it)))
                    }
                })
        }
    }

    /** Plans: plan details, recommendations, joining, today's tasks and punching a task in. */
    private fun plans(s: StubServer, health: JsonObject) {
        val plans = health.arr("plans").objs()
        val punches = health.arr("punches")
        fun find(id: String?) = plans.firstOrNull { it.str("activityId") == id } ?: throw Failure("404", "no plan $id")
        fun members(p: JsonObject) = p.obj("joins").keySet()
        fun accounts(p: JsonObject) = JsonArray().apply {
            s.users.filter { it.str("accountId") in members(p) }.forEach {
                add(json("accountId" to it.str("accountId"), "nickName" to it.str("nickName"), "avatar" to it.str("avatar")))
            }
        }
        fun activity(p: JsonObject, numericId: Boolean) = json(
            "activityId" to (if (numericId) p.str("activityId")!!.toLong() else p.str("activityId")),
            "category" to "plan", "title" to p.str("title"), "subTitle" to p.str("subTitle"),
            "bannerJson" to json("type" to "image", "data" to p.str("banner")))
        fun card(p: JsonObject) = activity(p, false).apply { addProperty("dateStatus", planStatus(p)) }
        HomeEndpoints.joined["plan"] = { who ->
            plans.filter { who in members(it) }.map { p -> card(p).apply { addProperty("joinCnt", members(p).size.toString()) } }
        }
        // The Discovery tab's plan cards, grouped by its tags; the count is the plan's joins, as on the plan screen.
        s.route("GET", "/v1/activity/plan/list.json") {
            JsonArray().apply {
                s.seed.getAsJsonObject("discovery").arr("planTags").objs().forEach { tag ->
                    add(json("tagName" to tag.str("tagName"), "plans" to JsonArray().apply {
                        plans.filter { p -> p.arr("tagIds").any { it.asString == tag.str("tagId") } }
                            .forEach { p -> add(card(p).apply { addProperty("cnt", members(p).size) }) }
                    }))
                }
            }
        }

        s.route("GET", "/v1/activity/plan/{activityId}/tasks.json") { call ->
            val p = find(call.params["activityId"])
            json("planIntroduce" to json(
                "activitySummary" to OssEndpoints.linked(p.obj("summary")), "tagIds" to p.arr("tagIds"),
                "activity" to activity(p, true), "accounts" to accounts(p), "cnt" to members(p).size,
                "joined" to (account(call) in members(p)), "planDesc" to p.obj("planDesc")),
                "planTasks" to JsonArray().apply {
                    p.arr("days").objs().forEach { day ->
                        add(json("theDay" to json("activityId" to p.str("activityId")!!.toLong(),
                            "activityGroupId" to day.str("activityGroupId")!!.toLong(), "title" to day.str("title")),
                            "steps" to JsonArray().apply {
                                day.arr("steps").objs().forEach { step ->
                                    add(json("taskId" to step.str("taskId")!!.toLong(), "title" to step.str("title"),
                                        "subTitle" to step.str("subTitle"), "taskType" to step.str("taskType"),
                                        "taskDetail" to json("media" to json("type" to step.str("taskType"), "endpoint" to step.str("endpoint")))))
                                }
                            }))
                    }
                })
        }
        s.route("GET", "/v1/activities/health/plan/list.json") { call ->
            JsonArray().apply {
                plans.filter { p -> p.arr("tagIds").any { it.asString == call.query("tagId") } }
                    .forEach { p -> add(json("activity" to activity(p, false), "accounts" to accounts(p), "cnt" to members(p).size)) }
            }
        }
        s.route("GET", "/v1/activities/evaluation/relation/plan/list.json") { call ->
            val wanted = call.query("activityIds").orEmpty().split(",").filter { it.isNotBlank() }
            JsonArray().apply {
                plans.filter { it.str("activityId") in wanted }.forEach { p ->
                    add(json("activity" to activity(p, true), "accounts" to accounts(p), "cnt" to members(p).size))
                }
            }
        }
        // Join and punch-in are shared paths (challenges, offline activities, cloud walk use them
        // too), so they are registered for this section's own plan and task ids only.
        plans.forEach { p ->
            s.route("POST", "/v1/activities/${p.str("activityId")}/join.json") { call ->
                if (account(call) in members(p)) throw Failure("400", "already joined")
                p.obj("joins").addProperty(account(call), LocalDate.now().toString())
                ""
            }
            p.arr("days").objs().flatMap { it.arr("steps").objs() }.forEach { step ->
                s.route("PUT", "/v1/account/task/${step.str("taskId")}/complete.json") { call ->
                    val joined = p.obj("joins").str(account(call)) ?: throw Failure("400", "plan not joined")
                    val date = call.bodyString("punchDate")?.take(10) ?: LocalDate.now().toString()
                    if (date < joined) throw Failure("400", "before the plan was joined")
                    if (punches.objs().any { it.str("accountId") == account(call) && it.str("taskId") == step.str("taskId") && it.str("date") == date })
                        throw Failure("400", "already punched in")
                    punches.add(json("accountId" to account(call), "taskId" to step.str("taskId"), "date" to date))
                    ""
                }
            }
        }
        s.route("GET", "/v1/activities/plan/list.json") { call ->
            val date = call.query("searchDate")?.let { LocalDate.parse(it) } ?: LocalDate.now()
            JsonArray().apply {
                plans.filter { call.query("category") == "plan" && account(call) in members(it) }.forEach { p ->
                    // The plan's day follows the days since joining; the last day repeats.
                    val days = p.arr("days").objs()
                    val since = ChronoUnit.DAYS.between(LocalDate.parse(p.obj("joins").str(account(call))), date).toInt()
                    val day = days[since.coerceIn(0, days.size - 1)]
                    add(json("activity" to activity(p, false), "tasks" to JsonArray().apply {
                        day.arr("steps").objs().forEach { step ->
                            add(json("activityId" to p.str("activityId"), "activityGroupId" to day.str("activityGroupId"),
                                "punch" to punches.objs().any { it.str("accountId") == account(call) && it.str("taskId") == step.str("taskId") && it.str("date") == date.toString() },
                                "task" to json("taskId" to step.str("taskId"), "title" to step.str("title"),
                                    "subTitle" to step.str("subTitle"), "taskType" to step.str("taskType"),
                                    "taskDetail" to json("media" to json("type" to step.str("taskType"), "endpoint" to step.str("endpoint"))))))
                        }
                    }))
                }
            }
        }
    }

    /** The column's categories, a course's detail and a lesson's pages. */
    private fun column(s: StubServer, health: JsonObject) {
        val categories = health.arr("columns").objs()
        s.route("GET", "/v1/course/category/list.json") { call ->
            val category = call.query("category").orEmpty()
            JsonArray().apply {
                categories.filter { category.isEmpty() || it.str("courseCategory") == category }.forEach { c ->
                    add(json("courseCategory" to json("courseCategory" to c.str("courseCategory"), "courseCategoryName" to c.str("courseCategoryName")),
                        "courses" to JsonArray().apply {
                            c.arr("courses").objs().forEach { course ->
                                add(json(*listOf("id", "title", "coverImage", "coverBackground", "contentType").map { it to course.str(it) }.toTypedArray()))
                            }
                        }))
                }
            }
        }
        // Before the course route, whose pattern would take "detail" for a course id.
        s.route("GET", "/v1/course/{courseId}/detail.json") { call ->
            val lesson = categories.flatMap { it.arr("courses").objs() }.flatMap { it.arr("lessons").objs() }
                .firstOrNull { it.str("id") == call.params["courseId"] } ?: throw Failure("404", "no lesson ${call.params["courseId"]}")
            OssEndpoints.linked(lesson.arr("pages"))
        }
        s.route("GET", "/v1/course/{categoryId}/{courseId}.json") { call ->
            val course = categories.firstOrNull { it.str("courseCategory") == call.params["categoryId"] }
                ?.arr("courses")?.objs()?.firstOrNull { it.str("id") == call.params["courseId"] }
                ?: throw Failure("404", "no course ${call.params["courseId"]}")
            (OssEndpoints.linked(course) as JsonObject).apply {
                // Lessons are listed without their pages.
                val lessons = arr("lessons").apply { objs().forEach { it.remove("pages") } }
                remove("lessons")
                add(if (str("courseLevel") == "1") "subCourses" else "courseDetails", lessons)
            }
        }
    }

    /** Consultation: coach types, coaches, the booked record, the remaining count, book, change, cancel. */
    private fun consultation(s: StubServer, health: JsonObject) {
        val types = health.arr("coachTypes").objs()
        val coaches = health.arr("coaches").objs()
        val counts = health.obj("consultationCounts")
        val records = health.arr("coachRecords")
        fun active(call: Call) = records.objs().firstOrNull { it.str("accountId") == account(call) && it.str("status") == "submit" }
        fun count(call: Call) = counts.get(account(call))?.asInt ?: 0
        fun parse(value: String?) = value?.let { LocalDateTime.parse(it, dateTime) }

        s.route("GET", "/v1/coachType/v1.0/coachTypeList.json") { JsonArray().apply { types.forEach { add(it) } } }
        s.route("GET", "/v1/coachType/v1.0/listByCoachType.json") { call ->
            val booked = active(call)?.str("coachId")
            JsonArray().apply {
                coaches.filter { it.str("type") == call.query("typeEnum") }.forEach {
                    add(it.deepCopy().apply { remove("type"); addProperty("hasConsult", it.str("coachId") == booked) })
                }
            }
        }
        s.route("GET", "/v1/coachRecord/v1.0/tenantCount") { call -> count(call) }
        s.route("GET", "/v1/coachRecord/v1.0/getInfo.json") { call ->
            active(call)?.let { r ->
                val start = parse(r.str("consultStart"))!!
                val coach = coaches.first { it.str("coachId") == r.str("coachId") }
                json("recordId" to r.str("recordId"), "coachId" to r.str("coachId"), "coachName" to coach.str("name"),
                    "coachType" to types.firstOrNull { it.str("coachTypeEnum") == coach.str("type") }?.str("name"),
                    "date" to start.toLocalDate().toString(), "startTime" to start.toLocalTime().toString(),
                    "endTime" to parse(r.str("consultEnd"))!!.toLocalTime().toString(), "newPhoneNum" to r.str("newPhoneNum"))
            }
        }
        fun checkSlot(call: Call, coachId: String?, start: String?, recordId: String?) {
            if (parse(start)!!.isBefore(LocalDateTime.now())) throw Failure("11002", "time has passed")
            if (records.objs().any { it.str("status") == "submit" && it.str("coachId") == coachId && it.str("consultStart") == start && it.str("recordId") != recordId })
                throw Failure("11001", "time already booked")
        }
        s.route("POST", "/v1/coachRecord/v1.0/create.json") { call ->
            val coachId = call.bodyString("coachId")
            if (coaches.none { it.str("coachId") == coachId }) throw Failure("404", "no coach $coachId")
            if (active(call) != null) throw Failure("400", "already booked")
            if (count(call) <= 0) throw Failure("400", "no consultations left")
            if (call.bodyString("newPhoneNum").isNullOrBlank()) throw Failure("400", "phone required")
            checkSlot(call, coachId, call.bodyString("consultStart"), null)
            counts.addProperty(account(call), count(call) - 1)
            val record = json("recordId" to ids.incrementAndGet().toString(), "accountId" to account(call), "coachId" to coachId,
                "status" to call.bodyString("status"), "newPhoneNum" to call.bodyString("newPhoneNum"),
                "consultStart" to call.bodyString("consultStart"), "consultEnd" to call.bodyString("consultEnd"))
            records.add(record)
            record.str("recordId")
        }
        s.route("PUT", "/v1/coachRecord/v1.0/update.json") { call ->
            val record = active(call)?.takeIf { it.str("recordId") == call.bodyString("recordId") }
                ?: throw Failure("404", "no booking ${call.bodyString("recordId")}")
            call.bodyString("consultStart")?.let { start ->
                checkSlot(call, record.str("coachId"), start, record.str("recordId"))
                record.addProperty("consultStart", start)
                record.addProperty("consultEnd", call.bodyString("consultEnd"))
            }
            call.bodyString("newPhoneNum")?.let {
                if (it.isBlank()) throw Failure("400", "phone required")
                record.addProperty("newPhoneNum", it)
            }
            ""
        }
        s.route("POST", "/v1/coachRecord/v1.0/cancel.json/{recordId}") { call ->
            val record = active(call)?.takeIf { it.str("recordId") == call.params["recordId"] }
                ?: throw Failure("404", "no booking ${call.params["recordId"]}")
            record.addProperty("status", "cancel")
            // A cancelled booking gives the consultation back.
            counts.addProperty(account(call), count(call) + 1)
            ""
        }
    }
}
