/*
 * Holds the team ranks, the current team's rank and a total score kept as a string.
 */
package cn.bririvel.bean

import java.util.ArrayList

class CloudWalkGroupRankB {
    /**
     * These are declared val and set to null, so Kotlin code cannot assign them after
     * construction.
     */
    val ranks: ArrayList<Rank>? = null
    val current: Rank? = null
    val totalScore: String? = null

    class Rank{
        var tenantId: String? = null
        var username: String? = null
        var activityId: String? = null
        var teamId: String? = null
        var name: String? = null
        var slogan: String? = null
        var decoration: String? = null
        var rank: Int? = null
        var cnt: String? = null
        var avatar: String? = null
    }
}
