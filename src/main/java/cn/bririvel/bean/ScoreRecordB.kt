/*
 * Holds a score and a nullable list of detail entries, each with a date, a score and a method, all
 * kept as strings.
 */
package cn.bririvel.bean

class ScoreRecordB {

    var score: String? = null
    var vitalityDetails: List<VitalityDetailsBean>? = null

    class VitalityDetailsBean {

        var obtainingDate: String? = null
        var score: String? = null
        var obtainingMethod: String? = null
    }
}
