/*
 * One province and its cities, each identified by a locId string.
 */
package cn.bririvel.bean

class OfflineActivityCityItemB {
    var pro: ProB? = null
    var citys: List<CityB>? = null

    class ProB {
        var locId: String? = null
        var province: String? = null
    }

    class CityB {
        var locId: String? = null
        var city: String? = null
    }
}
