/*
 * Same shape as HealthEvaluationRecommendB except that activityId is a nullable String, so the two
 * Activity types are not interchangeable. cnt defaults to 0.
 */
package cn.bririvel.bean

class HealthPlanRecommendB {
    var activity: Activity? = null
    var accounts: List<Accounts>? = null
    var cnt: Int = 0

    class Activity {
        var activityId: String? = null
        var title: String? = null
        var subTitle: String? = null
        var bannerJson: BannerJson? = null
    }

    class BannerJson {
        var type: String? = null
        var data: String? = null
    }

    class Accounts {
        var accountId: String? = null
        var nickName: String? = null
        var avatar: String? = null
    }
}
