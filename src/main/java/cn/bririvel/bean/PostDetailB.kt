/*
 * Holds one post's full detail: its content, media entries that keep insertion order, topic,
 * timestamps, counters and author info.
 */
package cn.bririvel.bean

class PostDetailB {
    var postId: String? = null
    var tenantId: String? = null
    var accountId: String? = null
    var content: String? = null
    var mediaType: String? = null
    var mediaContent: LinkedHashMap<String, String>? = null
    var topicId: String? = null
    var topicTitle: String? = null
    var gmtCreate: String? = null
    var gmtModified: String? = null
    var isDeleted: Boolean? = null

    /**
     * Comment and like counts are strings here, while PostListB uses Int for the same counts.
     */
    var stat: StatB? = null
    var account: AccountB? = null
    var time: TimeB? = null
    var isSelf: Boolean = false
    /**
     * Nullable, unlike the hasThumbUp in PostListB, which defaults to false.
     */
    var hasThumbUp: Boolean? = null

    class StatB {
        var commentCnt: String? = null
        var thumbUpCnt: String? = null
    }

    class AccountB {
        var userName: String? = null
        var nickName: String? = null
        var avatar: String? = null
    }




}
