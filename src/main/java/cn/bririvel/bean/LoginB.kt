/*
 * Login result with access and refresh tokens. firstLogin defaults to false, and account stays
 * null when no account details are given.
 */
package cn.bririvel.bean

class LoginB {
    var accessToken: String? = null
    var refreshToken: String? = null
    /**
     * 首次登录需先初始化密码
     */
    var firstLogin: Boolean = false
    /**
     * 非空时需用户先确认账号信息
     */
    var account: AccountB? = null

    class AccountB {
        var accountId: String? = null
        var userName: String? = null
        var nickName: String? = null
        var workNum: String? = null
        var department: String? = null
        var email: String? = null
    }
}
