/*
 * Tenant personal config, where extend adds an update flag that is false by default and a list of
 * required field names.
 */
package cn.bririvel.bean

class PersonalConfigInfoB {
    var tenantId: String? = null
    var name: String? = null
    var extend: Extend? = null

    class Extend {
        var enableUpdate: Boolean = false
        var requiredFields: List<String>? = null
    }
}
