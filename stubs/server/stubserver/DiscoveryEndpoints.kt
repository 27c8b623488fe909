// Stand-in backend: the Discovery tab's endpoints, computed from the server's state (seed.json "discovery").
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object DiscoveryEndpoints {

    private fun JsonObject.list(name: String): List<JsonObject> = getAsJsonArray(name).map { it.asJsonObject }
    private fun JsonObject.copy(vararg names: String) = JsonObject().also { o -> names.forEach { o.add(it, get(it)) } }

    fun register(s: StubServer) {
        val data = s.seed.getAsJsonObject("discovery")

        // The service modules that the tenant has opened (Discovery tab).
        s.route("GET", "/v1/tenant/service/open/list.json") {
            val open = JsonArray()
            data.list("services").filter { it.get("open")?.asBoolean == true }
                .forEach { open.add(it.copy("serviceId", "serviceName", "type", "icon", "endpoint")) }
            JsonObject().apply { add("openServiceList", open) }
        }

        // The plan cards (/v1/activity/plan/list.json) are HealthEndpoints', beside the plans they count.

        // Disease book: the categories, the common list or a search by name, and the list of one category.
        s.route("GET", "/v1/disease/v1.0/typeList.json") { data.getAsJsonArray("diseaseTypes") }
        s.route("GET", "/v1/disease/v1.0/list.json") { call ->
            val common = call.query("isCommon") == "true"
            val name = call.query("illness").orEmpty().trim()
            if (!common && name.isEmpty()) throw Failure("400", "illness required")
            JsonArray().apply {
                data.list("diseases")
                    .filter { (!common || it.get("isCommon").asBoolean) && it.str("illness")!!.contains(name, ignoreCase = true) }
                    .forEach { add(it) }
            }
        }
        s.route("GET", "/v1/disease/v1.0/listByType.json") { call ->
            val type = call.query("diseaseTypeId").orEmpty()
            if (data.list("diseaseTypes").none { it.str("diseaseTypeId") == type }) throw Failure("404", "unknown disease type")
            JsonArray().apply { data.list("diseases").filter { it.str("typeId") == type }.forEach { add(it) } }
        }
    }
}
