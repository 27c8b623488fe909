/*
 * Pairs a mutable list of ranked entries with one separate current entry and a management object.
 */
package cn.bririvel.bean

class StepRankListB {
    var ranks: ArrayList<StepRankListItemB>? = null
    var current: StepRankListItemB? = null
    var applicationManagement: ApplicationManagementB? = null
}
