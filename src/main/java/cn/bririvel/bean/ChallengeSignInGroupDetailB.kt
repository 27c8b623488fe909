/*
 * Describes one sign-in team. It reuses TeamItem and TeamLimit from ChallengeSignInGroupListB,
 * lists members with account and department, and carries two flags that default to false.
 */
package cn.bririvel.bean

class ChallengeSignInGroupDetailB {
    var team: ChallengeSignInGroupListB.TeamItem? = null
    var teamLimit: ChallengeSignInGroupListB.TeamLimit? = null
    var teamMembers: ArrayList<TeamMember>? = null
    /**
     * Team-level flag, separate from each TeamMember's own isTeamLeader.
     */
    var isTeamLeader: Boolean = false
    var joined: Boolean = false

    class TeamMember {
        var account: Account? = null
        var tenantBook: TenantBook? = null
        var isTeamLeader: Boolean = false
        var isMe: Boolean = false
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
