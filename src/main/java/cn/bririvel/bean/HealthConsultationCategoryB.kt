/*
 * Two nullable strings, coachTypeEnum and name, both null until set.
 */
package cn.bririvel.bean

class HealthConsultationCategoryB {

    var coachTypeEnum: String? = null
    var name: String? = null
}
