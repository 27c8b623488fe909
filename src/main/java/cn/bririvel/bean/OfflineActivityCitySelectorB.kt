/*
 * One selectable city: its locId and its display name.
 */
package cn.bririvel.bean

class OfflineActivityCitySelectorB {
    var locId: String? = null
    var city: String? = null
}
