/*
 * One system notice: the message with its scene, creation time and content fields such as post id,
 * review status, comment and media, plus the sender and a relative TimeB.
 */
package cn.bririvel.bean

class PostNoticeB {
    var sysMsg: SysMsgB? = null
    var sender: SenderB? = null
    var time: TimeB? = null

    class SysMsgB {
        var accountId: String? = null
        var scene: String? = null
        var gmtCreate: String? = null
        var content: ContentB? = null
    }

    class ContentB {
        var postId: String? = null
        var reviewStatus: String? = null
        var comment: String? = null
        var mediaType: String? = null
        var endpoint: String? = null
        var target: String? = null
    }

    class SenderB {
        var nickName: String? = null
        var avatar: String? = null
    }
}
