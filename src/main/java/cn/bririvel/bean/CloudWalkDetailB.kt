/*
 * Holds the detail of one activity as plain mutable properties with a no-argument constructor.
 * Nearly every field is nullable and starts as null, so readers must handle absent values. Only
 * joined and subscribe default to false. Times and counts are kept as strings, so callers must
 * parse them.
 */
package cn.bririvel.bean

class CloudWalkDetailB {
    var activityId:String? = null
    var category:String? = null
    var joinMode:String? = null
    var createMode:String? = null
    var stepType:String? = null
    var unlockType:String? = null
    var playType:String? = null
    var title:String? = null
    var status:String? = null
    var gmtSignUp:String? = null
    var gmtStart:String? = null
    var bannerJson:BannerJson? = null
    var picture:String? = null
    var introduction:String? = null
    var gmtEnd:String? = null
    var memberCnt:String? = null
    var rankCnt:String? = null
    var virtualMap:String? = null
    var teamType:String? = null
    var dateStatus:String? = null
    var joinedCnt:String? = null
    /**
     * This is non-null, so a missing value reads as false rather than unknown.
     */
    var joined:Boolean = false
    var taskSwitchStatus:Boolean? = null
    var accounts:List<Accounts>? = null
    var subscribe:Boolean = false


    class BannerJson{
        var type:String? = null
        var data:String? = null
    }

    class Accounts{
        var accountId:String? = null
        var phoneNum:String? = null
        var userName:String? = null
        var nickName:String? = null
        var avatar:String? = null
        var gmtCreate:String? = null
        var gmtModified:String? = null
        var isReal:Boolean? = null
    }
}
