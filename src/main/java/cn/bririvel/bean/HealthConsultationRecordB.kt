/*
 * Mutable holder for one consultation record; all eight fields are nullable strings that start as
 * null.
 */
package cn.bririvel.bean

class HealthConsultationRecordB {
    var coachId: String? = null
    var coachName: String? = null
    var coachType: String? = null
    var date: String? = null
    var endTime: String? = null
    var newPhoneNum: String? = null
    var recordId: String? = null
    var startTime: String? = null
}
