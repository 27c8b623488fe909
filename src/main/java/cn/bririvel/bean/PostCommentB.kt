/*
 * One comment on a post, with its author account, an optional reply target, a relative TimeB, and
 * an isSelf flag that defaults to false.
 */
package cn.bririvel.bean

class PostCommentB {
    var commentId: String? = null
    var accountId: String? = null
    var content: String? = null
    var gmtCreate: String? = null
    var account: AccountB? = null
    /**
     * 被回复人，非回复时为 null
     */
    var to: AccountB? = null
    var time: TimeB? = null
    var isSelf: Boolean = false

    class AccountB {
        var accountId: String? = null
        var nickName: String? = null
        var avatar: String? = null
    }
}
