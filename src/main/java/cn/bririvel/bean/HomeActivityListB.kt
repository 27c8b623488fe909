/*
 * Holds one home-page activity group: display settings such as icon, colours, tips count and rate,
 * all kept as strings, plus a nullable list of activity items, each of which may carry a nested
 * banner with a type and a data string.
 */
package cn.bririvel.bean

class HomeActivityListB {
    var type : String? = null
    var icon : String? = null
    var color : String? = null
    var barColor : String? = null
    var tipsNum : String? = null
    var rate : String?  = null
    /**
     * Stays null, not empty, when no list is assigned.
     */
    var acts : List<ActivityListItemB>? = null

    class ActivityListItemB {
        var activityId : String? = null
        var title : String? = null
        var category : String? = null
        var dateStatus : String? = null //活动时间状态
        var gmtSignUp : String? = null
        var gmtStart : String? = null
        var gmtEnd : String? = null
        var bannerJson : BannerJsonB? = null
        var joinCnt : String? = null
        var joinMode : String? = null //活动参与状态
        var dayNum : String? = null
        var dayTotal : String? = null
    }


    class BannerJsonB {
        var type : String? = null
        var data: String? = null
    }


}
