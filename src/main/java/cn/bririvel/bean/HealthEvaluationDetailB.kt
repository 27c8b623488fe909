/*
 * Header of one evaluation. Both counts default to 0, and Summary holds the media type, endpoint,
 * url and estimated time as strings.
 */
package cn.bririvel.bean

class HealthEvaluationDetailB {
    var evaluationId: String? = null
    var evaluationRecordKey: String? = null
    var title: String? = null
    var completedEvaluationTimes = 0
    var questionNumber = 0
    var summary: Summary? = null

    class Summary {
        var type: String? = null
        var endpoint: String? = null
        var url: String? = null
        var estimatedTime: String? = null
    }
}
