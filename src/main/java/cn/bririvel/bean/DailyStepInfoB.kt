/*
 * Mutable holder for one step-count record. Counts default to zero, isDeleted defaults to false,
 * and the text fields start as null.
 */
package cn.bririvel.bean

class DailyStepInfoB {
    var accountId: String? = null
    var aimStepCnt: Int = 0
    var dayKey: String? = null
    var finalAimStepCnt: Int = 0
    var gmtCreate: String? = null
    var gmtModified: String? = null
    var id: String? = null
    var isDeleted: Boolean = false
    var lastStepCnt: Int = 0
    var stepCnt: Int = 0
    var stepCost: Int = 0
    var tenantId: String? = null
}
