/*
 * Holds two nullable lists of Initial and Signin entries, plus signInRule and continuousNum
 * strings, all as plain mutable properties.
 */
package cn.bririvel.bean

class CheckInTaskInfo {

    var signInRule:String? = null
    var initial:MutableList<Initial>? = null
    var signin:MutableList<Signin>? = null
    var continuousNum:String? = null

    class Initial{
        var gmtCreate:String? = null
        var gmtModified:String? = null
        var activityId:String? = null
        var activityGroupId:String? = null
        var taskId:String? = null
        var scene:String? = null
        var title:String? = null
        var subTitle:String? = null
        var taskType:String? = null
        var energy:String? = null
        /**
         * isComplete and isGet are non-null and start as false, so these flags never read as null.
         */
        var isComplete:Boolean = false
        var isGet:Boolean = false
        var taskDetail: ActivityTaskDetailB? = null
    }

    class Signin{
        var datKey:String? = null
        var taskId:String? = null
        var energy:String? = null
        /**
         * Unlike datKey, taskId and energy, this flag is never null.
         */
        var isComplete:Boolean = false
    }

}
