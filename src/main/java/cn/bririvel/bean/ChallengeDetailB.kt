/*
 * Holds one challenge record and its nested parts as plain mutable properties, with no behavior of
 * its own. Every string, list and object property starts as null, so readers must null-check at
 * each level. Only participantsNum, joined, isScoring, duration and subscribe have non-null
 * defaults, of 0 or false. The nested classes type the sub-objects and list elements that the
 * outer class holds.
 */
package cn.bririvel.bean

class ChallengeDetailB {
    var tenantId: String? = null
    var activityId: String? = null
    var challengeType: String? = null
    var title: String? = null
    var createMode: String? = null
    var joinMode: String? = null
    var gmtSignUp: String? = null
    var gmtStart: String? = null
    var gmtEnd: String? = null
    var dateStatus: String? = null
    var index: String? = null
    var days: String? = null

    var bannerJson: BannerJson? = null

    var isRAR: Boolean? = null

    //发起人
    var initiator: Initiator? = null
    var isInitiator: Boolean? = null
    var participants: ArrayList<Participants>? = null
    /**
     * Because this defaults to 0, an unset count reads the same as a real count of zero. Recommend
     * holds the same value as a nullable String instead.
     */
    var participantsNum: Int = 0

    var scoring: String? = null
    var joined: Boolean = false
    var gmtCreate: String? = null
    var isScoring: Boolean = false
    var extend: Extend? = null
    var fileKey: String? = null
    /**
     * Each String key maps to its own list of Task, and the code sets no rule on which keys occur.
     */
    var tasks: Map<String, ArrayList<Task>>? = null

    var rewards: ArrayList<Rewards>? = null
    var signRewards: ArrayList<SignRewards>? = null
    var recommend: ArrayList<Recommend>? = null

    var duration: Int = 0
    var totalEnergy: String? = null
    var avgTaskNum: String? = null
    var ranks: Ranks? = null

    var subscribe: Boolean = false

    /**
     * This mirrors most of the outer fields, but participantsNum is String? and joined is Boolean?
     * here, so values can't be copied across without conversion.
     */
    class Recommend {
        var tenantId: String? = null
        var activityId: String? = null
        var title: String? = null
        var createMode: String? = null
        var joinMode: String? = null
        var gmtSignUp: String? = null
        var gmtStart: String? = null
        var gmtEnd: String? = null
        var dateStatus: String? = null
        var index: String? = null
        var days: String? = null
        var bannerJson: BannerJson? = null
        var isRAR: Boolean? = null
        var participants: ArrayList<Participants>? = null
        var initiator: Initiator? = null
        var participantsNum: String? = null
        var scoring: String? = null
        var joined: Boolean? = null
        var gmtCreate: String? = null
        var extend: Extend? = null
        var challengeType: String? = null
    }

    class SignRewards {
        var target: String? = null
        var energy: String? = null
        /**
         * For a property named with an "is" prefix, Kotlin generates the JVM getter isGet() and
         * the setter setGet(). This matters to any code that maps properties by accessor name.
         */
        var isGet: Boolean = false
        var isComplete: Boolean = false
        var signMode: String? = null
    }

    class Task {

        var taskId: String? = null
        var tenantId: String? = null
        var title: String? = null
        var subTitle: String? = null
        var taskType: String? = null
        var taskDetail: ActivityTaskDetailB? = null
        var gmtCreate: String? = null
        var gmtModified: String? = null
        var isComplete: Boolean? = null
        var activityGroupId: String? = null
        var isGet: Boolean? = null
        var energy: String? = null
    }

    class Rewards {
        var desc: String? = null
        var rank: String? = null
        var decoration: Decoration? = null

        class Decoration {
            var cover: String? = null
        }
    }

    class Extend {
        var descCover: String? = null
        var infoCover: String? = null
    }

    /**
     * This shares most fields with Initiator but ends with isReal where Initiator has isDeleted,
     * so the two types are not interchangeable.
     */
    class Participants {
        var accountId: String? = null
        var phoneNum: String? = null
        var password: String? = null
        var userName: String? = null
        var nickName: String? = null
        var avatar: String? = null
        var gmtCreate: String? = null
        var gmtModified: String? = null
        var isReal: Boolean? = null
    }

    class Ranks {
        var join: Boolean? = null
    }

    class Initiator {
        var accountId: String? = null
        var phoneNum: String? = null
        var password: String? = null
        var userName: String? = null
        var nickName: String? = null
        var avatar: String? = null
        var gmtCreate: String? = null
        var gmtModified: String? = null
        var isDeleted: Boolean? = null
    }

    class BannerJson {
        var type: String? = null
        var data: String? = null
    }

}
