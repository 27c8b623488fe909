/*
 * One row of the offline activity list. It holds a banner, a status, start and end strings, a
 * location, a joined count that defaults to 0, a joined flag and a short member list. Its nested
 * types are separate from those in OfflineActivityDetailB.
 */
package cn.bririvel.bean

class OfflineActivityListItemB {
    var activityId: String? = null
    var title: String? = null
    var activityDescription: String? = null
    var bannerJson: BannerJson? = null
    var dateStatus: String? = null
    var gmtStart: String? = null
    var gmtEnd: String? = null
    var location: Location? = null
    var joinedCnt: Int = 0
    var joined: Boolean = false
    var members: List<Member>? = null

    class BannerJson {
        var type: String? = null
        var data: String? = null
    }

    class Location {
        var locId: String? = null
        var city: String? = null
    }

    class Member {
        var accountId: String? = null
        var nickName: String? = null
        var avatar: String? = null
    }
}
