/*
 * Full detail of an offline activity. Text fields, times and the sign-in window are kept as
 * strings. It also has a location and an address, the members, the sponsor, and a contact with
 * several contact details. Two Booleans about the current user default to false.
 */
package cn.bririvel.bean

class OfflineActivityDetailB {
    var activityId: String? = null
    var title: String? = null
    var picture: String? = null
    var activityDescription: String? = null
    var dateStatus: String? = null
    var gmtSignUp: String? = null
    var gmtStart: String? = null
    var gmtEnd: String? = null
    /**
     * A string, not a Boolean, so callers must compare its text.
     */
    var needSign: String? = null
    var signStart: String? = null
    var signEnd: String? = null
    var beginTime: String? = null
    var location: Location? = null
    var region: String? = null
    var address: String? = null
    /**
     * memberCnt is a string here, while OfflineActivityListItemB.joinedCnt is an Int.
     */
    var memberCnt: String? = null
    var members: List<Member>? = null
    var sponsor: Sponsor? = null
    var contact: Contact? = null
    /**
     * 当前用户是否为发起人
     */
    var creator: Boolean = false
    var joined: Boolean = false

    class Location {
        var locId: String? = null
        var city: String? = null
    }

    class Member {
        var accountId: String? = null
        var avatar: String? = null
        var nickName: String? = null
        var department: String? = null
        /**
         * Per-member flag, separate from the top-level creator, which concerns the current user.
         */
        var creator: Boolean = false
    }

    class Sponsor {
        var accountId: String? = null
        var avatar: String? = null
        var nickName: String? = null
    }

    class Contact {
        var contactsNickName: String? = null
        var contactDetails: List<ContactDetails>? = null

        class ContactDetails {
            var contactType: String? = null
            var target: String? = null
            var avatar: String? = null
            var nickname: String? = null
            var address: String? = null
        }
    }
}
