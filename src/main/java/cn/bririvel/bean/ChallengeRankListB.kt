/*
 * Groups several rankings in one object: teams ranked by score and by finish rate, people in two
 * lists, each list paired with one separate single entry. A CwcRankingVO summary adds duration,
 * completion count, finish rate and per-day completion flags. Every field is nullable and starts
 * as null.
 */
package cn.bririvel.bean

class ChallengeRankListB {
    var teamsRank: ArrayList<Team>? = null
    var currentTeamRank: Team? = null
    var teamsFinishRank: ArrayList<Team>? = null
    var currentTeamFinishRank: Team? = null

    var integrateRank: ArrayList<PersonB>? = null
    var currentIntegrateRank: PersonB? = null
    var personsRank: ArrayList<PersonB>? = null
    var currentPersonsRank: PersonB? = null

    var cwcRankingVO: CwcRankingVO? = null

    class Team {
        /**
         * Nullable, unlike CloudWalkTopRankB.Ranks.rank, which defaults to 0.
         */
        var rank: Int? = null
        var team: TeamB? = null
        var teamScore: String? = null
        var teamFinishRate: String? = null
    }

    class TeamB {
        var teamId: String? = null
        var name: String? = null
        var slogan: String? = null
        var decoration: Decoration? = null
    }

    class Decoration {
        var cover: String? = null
        var icon: String? = null
    }

    class PersonB {
        var rank: Int? = null
        var account: Account? = null
        var tenantBook: TenantBook? = null
        var integrate: String? = null
        var finishRate: String? = null
    }

    /**
     * This Account repeats the shape of the Account types in other beans, but each nested class is
     * a distinct type and cannot be passed where another is expected.
     */
    class Account {
        var accountId: String? = null
        var nickName: String? = null
        var avatar: String? = null
    }

    class TenantBook {
        var department: String? = null
    }

    class CwcRankingVO {
        var duration: String? = null
        var completeNum: String? = null
        var finishRate: String? = null
        var taskGroupComplete: ArrayList<TaskGroupComplete>? = null
    }

    class TaskGroupComplete {
        var dayKey: String? = null
        /**
         * Defaults to false rather than null, so a day with no value reads as not complete.
         */
        var completeStatus: Boolean = false
    }
}
