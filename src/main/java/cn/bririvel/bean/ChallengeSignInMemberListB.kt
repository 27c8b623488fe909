/*
 * Lists sign-in members by account and department. join is a nullable Boolean, so null, true and
 * false are three distinct states.
 */
package cn.bririvel.bean

class ChallengeSignInMemberListB {
    var personsRank: ArrayList<PersonsRankB>? = null
    var join: Boolean? = null

    class PersonsRankB {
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
