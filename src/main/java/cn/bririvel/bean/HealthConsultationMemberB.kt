/*
 * Profile of one consultation coach. hasConsult is nullable, so an unset value stays null instead
 * of false.
 */
package cn.bririvel.bean

class HealthConsultationMemberB {
    var coachId: String? = null
    var name: String? = null
    var avatar: String? = null
    var workingExperience: String? = null
    var beGoodAt: String? = null
    var capacity: String? = null
    var style: String? = null
    var hasConsult: Boolean? = null
}
