/*
 * Wraps a list of open services, each with an id, name, type, icon and endpoint string.
 */
package cn.bririvel.bean

class DiscoveryModelB {
    var openServiceList: ArrayList<OpenServiceListB>? = null

    class OpenServiceListB {
        var serviceId: String? = null
        var serviceName: String? = null
        var type: String? = null
        var icon: String? = null
        var endpoint: String? = null
    }
}
