/*
 * One evaluation entry: its id, title and record key.
 */
package cn.bririvel.bean

class HealthEvaluationCategoryB {
    var evaluationId: String? = null
    var title: String? = null
    var evaluationRecordKey: String? = null
}
