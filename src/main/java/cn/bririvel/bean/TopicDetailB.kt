/*
 * Holds serializable topic details with nested serializable decoration and stat objects; unlike
 * TopicItemB, tenantId and creator are Long.
 */
package cn.bririvel.bean

import java.io.Serializable

class TopicDetailB : Serializable {
    var topicId: String? = null
    /**
     * tenantId and creator are non-null and default to 0, so a missing value reads as 0 rather
     * than null.
     */
    var tenantId: Long = 0
    var creator: Long = 0
    var title: String? = null
    var scene: String? = null
    var decoration: DecorationB? = null
    var status: String? = null
    var subTitle: String? = null
    var gmtCreate: String? = null
    var gmtModified: String? = null
    var stat: StatB? = null

    class DecorationB : Serializable {
        var cover: String? = null
        var icon: String? = null
    }


    class StatB : Serializable {
        var refCnt: Int? = null
        var joinCnt: Int? = null
    }
}
