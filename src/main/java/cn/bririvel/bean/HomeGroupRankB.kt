/*
 * One activity's group ranking: a list of RanksB plus one separate RanksB in current. rank is
 * nullable and cnt is a string.
 */
package cn.bririvel.bean

class HomeGroupRankB {
    var activityId: String? = null
    var title: String? = null
    var ranks: ArrayList<RanksB>? = null
    var current: RanksB? = null

    class RanksB {
        var rank: Int? = null
        var url: String? = null
        var name: String? = null
        var department: String? = null
        var cnt: String? = null
    }
}
