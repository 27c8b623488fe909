/*
 * Holds a single nullable finishStatus string, null until assigned.
 */
package cn.bririvel.bean

class ChallengeTaskDetailB {
    var finishStatus: String? = null
}
