/*
 * Holds one challenge entry as plain mutable properties with no behavior. The top-level fields
 * describe the challenge itself, and four nested classes group its banner, its extend covers, its
 * initiator and its participant records. Every property is nullable and most start as null, but
 * isRAR and both isReal flags start as false.
 */
package cn.bririvel.bean

class ChallengeListB {
    var index:String? = null
    var bannerJson:BannerJson? = null
    var title:String? = null
    var isRAR:Boolean? = false
    var activityId:String? = null
    var joinMode:String? = null
    var createMode:String? = null
    var scoring:String? = null
    /**
     * The gmt fields are typed String, as are participantsNum and days, so callers must parse them
     * before comparing or counting.
     */
    var gmtStart:String? = null
    var gmtEnd:String? = null
    var extend:Extend? = null
    var participantsNum:String? = null
    var tenantId:String? = null
    var challengeType:String? = null
    var dateStatus:String? = null
    var gmtCreate:String? = null
    var days:String? = null
    var initiator: Initiator? = null
    /**
     * Null and an empty list are separate states here, so readers must handle both.
     */
    var participants: MutableList<Participants>? = null
    var joined:Boolean? = null
    var gmtSignUp:String? = null

    class BannerJson{
        var type:String? = null
        var data:String? = null
    }

    class Extend{
        var descCover:String? = null
        var infoCover:String? = null
    }

    class Initiator{
        var accountId:String? = null
        var phoneNum:String? = null
        var password:String? = null
        var userName:String? = null
        var avatar:String? = null
        var gmtCreate:String? = null
        var gmtModified:String? = null
        var isReal:Boolean? = false
    }

    class Participants{
        var accountId:String? = null
        var phoneNum:String? = null
        var userName:String? = null
        var nickName:String? = null
        var avatar:String? = null
        var gmtCreate:String? = null
        var gmtModified:String? = null
        var isReal:Boolean? = false
    }

}
