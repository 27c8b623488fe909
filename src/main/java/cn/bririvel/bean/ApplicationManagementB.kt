/*
 * Holds one setting's id and its switch status, both nullable strings.
 */
package cn.bririvel.bean

class ApplicationManagementB {
    var settingId: String? = null
    /**
     * "on" 为匿名
     */
    var switchStatus: String? = null
}
