/*
 * Holds two member lists of a team, one ranked by score and one by finish rate, each paired with
 * one separate Member entry; the nested types carry account details and department.
 */
package cn.bririvel.bean

class ChallengeRankGroupB {
    var scoreTeamMembers: ArrayList<Member>? = null
    var finishTeamMembers: ArrayList<Member>? = null
    var currentScore: Member? = null
    var currentFinish: Member? = null

    class Member {
        var scoreRank: Int? = null
        var finishRateRank: Int? = null
        var score: String? = null
        var finishRate: String? = null
        var account: Account? = null
        var tenantBook: TenantBook? = null
    }

    class Account {
        var accountId: String? = null
        var nickName: String? = null
        var avatar: String? = null
    }

    class TenantBook {
        var department: String? = null
    }
}
