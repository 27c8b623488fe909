/*
 * Holds step statistics as nullable strings, plus a string-to-string map of further values.
 */
package cn.bririvel.bean

class StepStatisticsB {
    var dayAverageStep: String? = null
    var standardDays: String? = null
    var stepStatisticsMap: Map<String, String>? = null
}
