/*
 * Holds a list of TeamItem entries, a separate currentTeam of the same type, and a TeamLimit that
 * wraps one Team, all as plain mutable properties with no logic.
 */
package cn.bririvel.bean

class ChallengeSignInGroupListB{
    var teamLimit: TeamLimit? = null
    var teams: MutableList<TeamItem>? = null
    var currentTeam: TeamItem? = null
    var actJoinMode: String? = null

    class Decoration {
        var cover: String? = null
        var icon: String? = null
    }

    class TeamItem {
        var id: String? = null
        var teamId: String? = null
        var activityId: String? = null
        var tenantId: String? = null
        var name: String? = null
        var slogan: String? = null
        var decoration: Decoration? = null
        var joinMode: String? = null
        var creator: String? = null
        var modifier: String? = null
        var gmtCreate: String? = null
        var gmtModified: String? = null
        /**
         * isDeleted, used and joined are non-null and default to false, so an unset flag reads the
         * same as an explicit false.
         */
        var isDeleted: Boolean = false
        var joinedCnt: String? = null
        var used: Boolean = false
        var joined: Boolean = false
    }

    class TeamLimit {
        var team: Team? = null
    }

    class Team {
        var cover: String? = null
        var icon: String? = null
        var slogan: String? = null
        /**
         * This is typed String like joinedCnt, so it must be parsed before any numeric use.
         */
        var tmemberCnt: String? = null
        var ttype: String? = null
    }

}
