/*
 * Pairs an activity's rank entries with a separate self entry.
 */
package cn.bririvel.bean

class HomeRankB {
    var activityName : String? = null
    var activityId : String? = null
    var ranks : ArrayList<RankListB>? = null
    var self : RankListB? = null
}
