// Stand-in backend: the mood diary's endpoints, computed from the server's state (seed.json "diary").
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

object DiaryEndpoints {

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    /** Page [pageIndex] (0-based) of [items], [pageSize] long, newest first as stored. */
    private fun page(items: List<JsonObject>, call: Call): JsonArray {
        val size = call.query("pageSize")?.toIntOrNull() ?: 10
        val index = call.query("pageIndex")?.toIntOrNull() ?: 0
        return JsonArray().apply { items.drop(index * size).take(size).forEach { add(it) } }
    }


    fun register(s: StubServer) {
        val diary = s.seed.getAsJsonObject("diary")
        val journals = diary.getAsJsonArray("journals")
        val cards = diary.getAsJsonArray("cards")
        val records = diary.getAsJsonArray("records")
        var nextId = 1

        fun mine(list: JsonArray, call: Call, field: String = "accountId") =
            list.map { it.asJsonObject }.filter { it.str(field) == call.user!!.str("accountId") }
                .sortedByDescending { it.str("gmtCreate") }

        s.route("GET", "/v1/app/user-journal/list.json") { call ->
            val today = now().substringBefore(" ")
            val own = mine(journals, call)
            page(if (call.query("isToday") == "true") own.filter { it.str("gmtCreate")!!.startsWith(today) } else own, call)
        }
        s.route("POST", "/v1/app/user-journal/create.json") { call ->
            val b = call.body
            if (b.str("emoji").isNullOrEmpty()) throw Failure("400", "mood required")
            if ((b.str("journal") ?: "").length > 50) throw Failure("400", "journal too long")
            val id = "j${nextId++}"
            journals.add(JsonObject().apply {
                addProperty("journalId", id)
                addProperty("accountId", call.user!!.str("accountId"))
                listOf("emoji", "index", "journal").forEach { addProperty(it, b.str(it)) }
                add("tag", b.get("tag") ?: JsonObject())
                addProperty("gmtCreate", now())
            })
            id
        }
        s.route("GET", "/v1/app/thank/card/list.json") { cards }
        s.route("POST", "/v1/app/thank/record/create.json") { call ->
            val card = cards.map { it.asJsonObject }.firstOrNull { it.str("thankCardId") == call.bodyString("thankCardId") }
                ?: throw Failure("400", "no such card")
            val id = "r${nextId++}"
            records.add(JsonObject().apply {
                addProperty("recordId", id)
                addProperty("thankCardId", card.str("thankCardId"))
                addProperty("accountId", call.user!!.str("accountId"))
                addProperty("material", call.bodyString("material") ?: "")
                addProperty("gmtCreate", now())
            })
            id
        }
        s.route("GET", "/v1/app/thank/record/list.json") { call -> page(mine(records, call), call) }
        s.route("GET", "/v1/app/thank/card/receive/list.json") { call -> page(mine(records, call, "receiverId"), call) }
    }
}
