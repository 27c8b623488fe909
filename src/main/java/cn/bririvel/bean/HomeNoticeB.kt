/*
 * Plain home notice model whose fields all default to null.
 */
package cn.bririvel.bean

class HomeNoticeB {
    var bannerId: String? = null
    var scene: String? = null
    var title: String? = null
    var subTitle: String? = null
    var endpoint: String? = null
}
