package cn.bririvel.bean

class TimeB {
    /**
     * SECOND, MINUTE, HOUR or DAY
     */
    var unit: String? = null
    var digit: String? = null
}
