/*
 * Holds one day's step record, with every field a nullable string except isDeleted, a nullable
 * Boolean, so counts must be parsed before arithmetic.
 */
package cn.bririvel.bean

class TodayStepB {

    var id: String? = null
    var accountId: String? = null
    var tenantId: String? = null
    var dayKey: String? = null
    var stepCnt: String? = null
    var lastStepCnt: String? = null
    var stepCost: String? = null
    var aimStepCnt: String? = null
    var rewardStep: String? = null
    var gmtCreate: String? = null
    var gmtModified: String? = null
    var isDeleted: Boolean? = null
}
