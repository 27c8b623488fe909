/*
 * Holds bucket, region, endpoint and directory strings, plus a nested Sts with a key id, a
 * duration, a policy and a signature.
 */
package cn.bririvel.bean

class UploadOssSignB {

    var sts: Sts? = null

    var bucket: String? = null
    var region: String? = null
    var endpoint: String? = null
    var fileDir: String? = null

    class Sts {
        var accessKeyId: String? = null
        var duration = 0
        var policy: String? = null
        var signature: String? = null
    }
}
