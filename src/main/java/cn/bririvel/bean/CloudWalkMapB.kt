/*
 * Describes one team's virtual map: the positions to unlock, an account, an unlock count and the
 * available steps. Each Position carries its task, a step condition reached through TaskDetail and
 * TaskLimit, cover and icon art, and the avatars of the accounts listed there.
 */
package cn.bririvel.bean

import java.util.ArrayList

class CloudWalkMapB {
    var positions:ArrayList<Position>? = null
    var account:Account? = null
    /**
     * This is an Int that defaults to 0, while each Position keeps its own unLockCnt as a string.
     */
    var unLockCnt:Int = 0
    var virtualMap:String? = null
    var teamId:String? = null
    var title:String? = null
    var availableStep:Int? = null

    class Position{
        var taskId:String? = null
        var tenantId:String? = null
        var title:String? = null
        var subTitle:String? = null
        var taskType:String? = null
        var taskDetail:TaskDetail? = null
        var gmtCreate:String? = null
        var gmtModified:String? = null
        var scene:String? = null
        var decoration:Decoration? = null
        var activityGroupId:String? = null
        var accountAvatars:ArrayList<String>? = null
        var unLockCnt:String? = null
        var taskScore:String? = null
        /**
         * This defaults to false, so a position with no value reads as locked.
         */
        var unLock:Boolean = false
    }

    class TaskDetail{
        var taskLimit:TaskLimit? = null
    }

    class TaskLimit{
        var stepType:String? = null
        var unlockType:String? = null
        var conditions:Int? = null
    }

    class Decoration{
        var cover:String? = null
        var icon:String? = null
    }

    class Account{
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
