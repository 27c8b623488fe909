package cn.bririvel.bean

class MoodDiaryRecordB {
    var journalId: String? = null       // 日记ID
    var tenantId: String? = null        // 租户ID
    var accountId: String? = null       // 用户账户ID
    var index: String? = null           // 心情等级
    var emoji: String? = null           // 表情文字
    var journal: String? = null         // 日记内容
    /**
     * tag may be null or an empty map; callers need to handle both before reading entries.
     */
    var tag: Map<String, String>? = null    // 用户选择的标签
    var gmtCreate: String? = null       // 创建时间
    var gmtModified: String? = null     // 修改时间
}
