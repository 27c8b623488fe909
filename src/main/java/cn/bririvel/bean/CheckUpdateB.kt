/*
 * Holds seven UpdateB slots, one common and six others, and each stays null until set.
 */
package cn.bririvel.bean

class CheckUpdateB {

    var common:UpdateB? = null
    var huawei:UpdateB? = null
    var xiaomi:UpdateB? = null
    var oppo:UpdateB? = null
    var vivo:UpdateB? = null
    var google:UpdateB? = null
    var tencent:UpdateB? = null

    class UpdateB{
        /**
         * The version fields are strings, so comparing them requires parsing.
         */
        var version:String? = null
        var updateMsg:String? = null
        var remindVersion:String? = null
        var compulsionVersion:String? = null
        var pkgName:String? = null
        var downloadUrl:String? = null
    }

}
