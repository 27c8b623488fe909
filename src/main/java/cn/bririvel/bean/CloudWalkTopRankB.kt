/*
 * Team fields and person fields share the one Ranks type. rank defaults to 0 rather than null.
 */
package cn.bririvel.bean

import java.util.ArrayList

class CloudWalkTopRankB {
    var ranks: ArrayList<Ranks>? = null

    class Ranks {
        var rank: Int = 0
        var cnt: String? = null
        // 团队
        var name: String? = null
        var slogan: String? = null
        var decoration: String? = null
        // 个人
        var avatar: String? = null
        var nickName: String? = null
        var department: String? = null
    }
}
