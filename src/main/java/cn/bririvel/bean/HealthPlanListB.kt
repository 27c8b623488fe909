/*
 * Groups plans under one tag name. Each plan has a banner, a date status string and a count cnt
 * that defaults to 0.
 */
package cn.bririvel.bean

class HealthPlanListB {
    var tagName: String? = null
    var plans: List<Plan>? = null

    class Plan {
        var activityId: String? = null
        var title: String? = null
        var subTitle: String? = null
        var dateStatus: String? = null
        var bannerJson: BannerJson? = null
        var cnt: Int = 0
    }

    class BannerJson {
        var type: String? = null
        var data: String? = null
    }
}
