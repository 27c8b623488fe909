/*
 * Holds one group of tasks for an activity, tagged with a dayKey. Each task carries its score,
 * progress and avatars, with counts and scores kept as strings.
 */
package cn.bririvel.bean

class CloudWalkTaskListB {
    var activityId:String? = null
    var tenantId:String? = null
    var activityGroupId:String? = null
    var taskFrom:String? = null
    var index:String? = null
    var title:String? = null
    var gmtCreate:String? = null
    var gmtModified:String? = null
    /**
     * Kotlin exposes this to the JVM as isDeleted() and setDeleted().
     */
    var isDeleted:Boolean = false
    var dayKey:String? = null
    var tasks:List<CloudWalkTaskB>? = null

    class CloudWalkTaskB {
        var taskId:String? = null
        var tenantId:String? = null
        var title:String? = null
        var subTitle:String? = null
        var taskType:String? = null
        var taskDetail:ActivityTaskDetailB? = null
        var gmtCreate:String? = null
        var gmtModified:String? = null
        var score:String?= null
        var taskStep:String?= null
        /**
         * These three flags default to false, so an unset task reads as not complete, not received
         * and not got.
         */
        var isComplete:Boolean = false
        var isReceive:Boolean = false
        var isGet:Boolean = false
        var taskScore:String?= null
        var accountAvatars:List<String>? = null
        var unLockCnt:String? = null
    }
}
