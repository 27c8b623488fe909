/*
 * Models one post in a list, with the same core fields as a post detail plus a review status and a
 * publish time.
 */
package cn.bririvel.bean

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class PostListB {

    var postId: String? = null
    var tenantId: String? = null
    var accountId: String? = null
    var reviewStatus: String? = null

    var content: String? = null
    var mediaType: String? = null
    var mediaContent: LinkedHashMap<String, String>? = null
    var topicId: String? = null
    var topicTitle: String? = null
    var publishTime: String? = null
    var gmtCreate: String? = null
    var gmtModified: String? = null
    var isDeleted: Boolean? = null

    var stat: Stat? = null
    var account: Account? = null

    var time: TimeB? = null
    var isSelf: Boolean = false

    /**
     * Changing this after hasThumbUpState is first read does not reach that state, since the lazy
     * block copies the value only once; later changes must go through the state itself.
     */
    var hasThumbUp: Boolean = false

    // 点赞状态的 Compose State，首次访问时以 hasThumbUp 初始化
    val hasThumbUpState: MutableState<Boolean> by lazy {
        mutableStateOf(hasThumbUp)
    }

    class Stat {
        /**
         * Counts are Int here, unlike the string counts in PostDetailB.StatB.
         */
        var commentCnt: Int? = null
        var thumbUpCnt: Int? = null
    }

    class Account {
        var userName: String? = null
        var nickName: String? = null
        var avatar: String? = null
    }

}
