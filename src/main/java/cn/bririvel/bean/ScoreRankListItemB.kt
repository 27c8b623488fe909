/*
 * One score ranking row; rowNo and score are strings, not numbers.
 */
package cn.bririvel.bean

class ScoreRankListItemB {
    var rowNo: String? = null
    var avatar: String? = null
    var nickName: String? = null
    var department: String? = null
    var score: String? = null
}
