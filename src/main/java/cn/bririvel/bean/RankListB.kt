/*
 * Immutable rank row where every value, even rank and score, is a non-null string.
 */
package cn.bririvel.bean

class RankListB(rank: String, avatar: String, nickname: String, department: String, score: String) {
    val rank = rank
    val avatar = avatar
    val nickname = nickname
    val department = department
    val score = score
}
