/*
 * User info with an account, a Tenant that has its own username and nickName, and a score kept as
 * a nullable string.
 */
package cn.bririvel.bean

class UserInfoB {
    var account: Account? = null
    var tenant: Tenant? = null
    /**
     * 活力值
     */
    var score: String? = null

    class Account {
        var accountId: String? = null
        var userName: String? = null
        var nickName: String? = null
        var avatar: String? = null
    }

    class Tenant {
        var username: String? = null
        var nickName: String? = null
    }
}
