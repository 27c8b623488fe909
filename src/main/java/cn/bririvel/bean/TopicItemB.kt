/*
 * Holds one topic list entry with its own decoration and stat classes, plus a nullable hot value
 * that TopicDetailB lacks.
 */
package cn.bririvel.bean

class TopicItemB {
    var topicId: String? = null
    var tenantId: String? = null
    var creator: String? = null
    var title: String? = null
    var scene: String? = null
    var decoration: DecorationB? = null
    var status: String? = null
    var subTitle: String? = null
    var gmtCreate: String? = null
    var gmtModified: String? = null
    var stat: StatB? = null
    var hot: Int? = null

    /**
     * This class is distinct from TopicDetailB.DecorationB and is not Serializable, so one cannot
     * be assigned where the other is expected.
     */
    class DecorationB {
        var cover: String? = null
        var icon: String? = null
    }


    class StatB {
        var refCnt: Int? = null
        var joinCnt: Int? = null
    }
}
