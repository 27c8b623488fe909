/*
 * Carries an account id, emoji, journal text, index and a string-keyed tag map, all nullable.
 */
package cn.bririvel.bean

class SubmitMoodDiaryRequestB {

    var accountId: String? = null
    var emoji: String? = null
    var journal: String? =null
    var index: String? = null
    var tag: Map<String, String>? = null
}
