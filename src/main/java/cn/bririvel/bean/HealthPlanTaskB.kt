/*
 * Holds a health plan's activity together with its tasks and relations, as mutable holders with no
 * behaviour. Each TasksB wraps a TaskB and ties it to an activity and a group by string ids. TaskB
 * reaches media and limits through TaskDetailB. Unlike HealthPlanDetailB, ids here are strings and
 * creator and modifier are nullable Longs.
 */
package cn.bririvel.bean

import java.util.ArrayList

class HealthPlanTaskB {

    var activity: ActivityB? = null
    /**
     * These are java.util.ArrayList, so assigning needs a mutable ArrayList rather than any List.
     */
    var tasks: ArrayList<TasksB>? = null
    var relations: ArrayList<RelationsB>? = null

    class ActivityB{

        var activityId: String? = null
        var tenantId: String? = null

        var category: String? = null
        var joinMode: String? = null
        var title: String? = null
        var subTitle: String? = null
        var status: String? = null
        var bannerJson: BannerJsonB? = null
        var rewardJson: RewardJsonB? = null
        var limitJson: LimitJsonB? = null
        var creator: Long? = null
        var modifier: Long? = null
        var gmtCreate: String? = null
        var gmtModified: String? = null

    }




    class TasksB{

        var task: TaskB? = null
        var activityId: String? = null
        var activityGroupId: String? = null
        var punch: Boolean = false
        /**
         * punch defaults to false, but isComplete and isGet are nullable, so null marks a value
         * never set, apart from false. Their accessors are isComplete()/setComplete() and
         * isGet()/setGet().
         */
        var isComplete: Boolean? = null
        var isGet: Boolean? = null

    }

    class TaskB{

        var taskId: String? = null
        var tenantId: String? = null

        var title: String? = null
        var subTitle: String? = null
        var taskType: String? = null
        var taskDetail: TaskDetailB? = null

        var gmtCreate: String? = null
        var gmtModified: String? = null
        var decoration: DecorationB? = null
    }

    class BannerJsonB{

        var type: String? = null
        var data: String? = null
    }

    class RewardJsonB

    class LimitJsonB

    class RelationsB

    class SpecB

    //装饰
    class DecorationB{

        /**
         * Only a cover is held here; there is no icon field as in the detail model's Decoration.
         */
        var cover: String? = null
    }

    class TaskDetailB{

        var extend: String? = null
        var media: MediaB? = null
        var taskLimit: TaskLimitB? = null
    }

    class MediaB{

        var type: String? = null
        var endpoint: String? = null
        var spec: SpecB? = null
    }

    class TaskLimitB{

        var conditions: String? = null
    }


}
