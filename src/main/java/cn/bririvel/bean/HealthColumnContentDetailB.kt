/*
 * One column article: a title, a url, and lists of content strings and image strings.
 */
package cn.bririvel.bean

class HealthColumnContentDetailB {
    var title: String? = null
    var url: String? = null
    var content: List<String>? = null
    var images: List<String>? = null
}
