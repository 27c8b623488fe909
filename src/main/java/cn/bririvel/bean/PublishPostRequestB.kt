/*
 * Holds post content, topic and insertion-ordered media entries, all null by default.
 */
package cn.bririvel.bean

class PublishPostRequestB {
    var content: String? = null
    var mediaType: String? = null
    var topicId: String? = null
    var topicTitle: String? = null

    var mediaContent: LinkedHashMap<String, String>? = null
}
