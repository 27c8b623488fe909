/*
 * Holds an activity task's detail: extension text, a media reference, and task limits covering
 * different task kinds, such as step target, bed time, audio library, video link, evaluation and
 * water amount. All leaf fields are nullable strings.
 */
package cn.bririvel.bean

class ActivityTaskDetailB {

    var extend: String? = null
    var media: Media? = null

    class Media {
        var type: String? = null
        var endpoint: String? = null
        var mediaId: String? = null
    }

    var taskLimit: TaskLimit? = null
    class TaskLimit {
        var targetStep: String? = null //运动目标
        var topicId: String? = null  // 活动 id
        var text: String? = null
        var title: String? = null
        var value: String? = null
        var label: String? = null

        var endpoint: String? = null
        var mediaId: String? = null

        var bedTime: String? = null   // 入睡时间

        var toolsId: String? = null   // 音频库ID
        var wnVideoUrl: String? = null   // 视频链接

        var evaluationId: String? = null   // 测评ID

        var drinkWater: String? = null  // 喝水量
    }
}
