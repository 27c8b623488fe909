/*
 * Home banner model with a title, an optional cover image and optional extra settings such as
 * audio URL, endpoint and jump mode.
 */
package cn.bririvel.bean

import java.io.Serializable

/**
 * Both nested classes are also Serializable, so a whole banner can be serialized.
 */
class HomeBannerB : Serializable {
    var bannerId: Long? = null
    var scene: String? = null
    var title: String? = null
    var extend: ExtendB? = null
    var decoration: DecorationB? = null



    class DecorationB : Serializable {
        var cover: String? = null
    }

    class ExtendB : Serializable {
        var wnAudioUrl: String? = null
        var endpoint: String? = null
        var type: String? = null
        var jumpMode: String? = null
        var pageImg: String? = null
    }
}
