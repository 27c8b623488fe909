/*
 * Holds a score rank list plus a current entry and application management data.
 */
package cn.bririvel.bean

class ScoreRankListB {
    var ranks: ArrayList<ScoreRankListItemB>? = null
    var current: ScoreRankListItemB? = null
    var applicationManagement: ApplicationManagementB? = null
}
