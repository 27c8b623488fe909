/*
 * An account plus tenant book fields: birth, phone number, bu, position and department, all
 * nullable strings.
 */
package cn.bririvel.bean

class PersonalTenantInfoB {
    var account: Account? = null
    var tenantBook: TenantBook? = null

    class Account {
        var accountId: String? = null
        var nickName: String? = null
        var avatar: String? = null
    }

    class TenantBook {
        var birth: String? = null
        var phoneNum: String? = null
        var bu: String? = null
        var position: String? = null
        var department: String? = null
    }
}
