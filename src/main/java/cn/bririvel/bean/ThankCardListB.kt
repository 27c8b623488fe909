/*
 * Holds one card's fields, with a nested Extension of string settings; both classes are
 * Serializable so that a whole card can be serialized.
 */
package cn.bririvel.bean

import java.io.Serializable

class ThankCardListB : Serializable {
    var thankCardId: String? = null
    var tenantId: String? = null
    var title: String? = null
    /**
     * The map objects put in material and tag must themselves be serializable, or serializing the
     * card throws NotSerializableException.
     */
    var material: Map<String,String>? = null
    var extension: Extension? = null
    var tag: Map<String, String>? = null
    var creator: String? = null
    var gmtCreate: String? = null
    var gmtModified: String? = null

    class Extension : Serializable {
        var thanksCardWatermark: String? = null
        var materialSelect: String? = null
        var sendMail: String? = null
        var tagSelectTitle: String? = null
    }

}
