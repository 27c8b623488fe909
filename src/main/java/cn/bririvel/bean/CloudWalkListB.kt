/*
 * Summarizes one activity for a list. Its BannerJson is a separate type from the one in the
 * detail, and its accounts are plain strings.
 */
package cn.bririvel.bean

class CloudWalkListB {
    var activityId:String? = null
    var category:String? = null
    var joinMode:String? = null
    var createMode:String? = null
    var title:String? = null
    var status:String? = null
    var gmtSignUp:String? = null
    var gmtStart:String? = null
    var gmtEnd:String? = null
    var bannerJson:BannerJson? = null
    var joinedCnt:String? = null
    var rankCnt:String? = null
    var accounts:List<String>? = null
    var dateStatus:String? = null
    /**
     * This is nullable, unlike joined in the detail, so null stays distinct from false.
     */
    var joined:Boolean? = null


    class BannerJson{
        var type:String? = null
        var data:String? = null
    }

}
