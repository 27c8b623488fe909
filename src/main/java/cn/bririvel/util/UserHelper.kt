/*
 * Keeps the user's profile as Gson JSON in MMKV and handles login and logout. Login stores both
 * tokens and, unless toLoginPage is false, finishes every tracked activity before opening the main
 * screen. Logout clears the access token and opens the login screen.
 */
package cn.bririvel.util

import android.app.Activity
import android.content.Context
import cn.bririvel.bean.LoginB
import cn.bririvel.bean.UserInfoB
import com.google.gson.Gson
import com.jh352160.basic.BaseApp
import com.jh352160.basic.util.BaseUserHelper
import com.jh352160.basic.util.MMKVHelper

object UserHelper {

    private const val USER_INFO = "user_info"

    fun saveUserInfo(userInfo: UserInfoB?) {
        if (userInfo == null) {
            MMKVHelper.removeKey(USER_INFO)
        } else {
            MMKVHelper.put(USER_INFO, Gson().toJson(userInfo))
        }
    }

    fun getUserInfo(): UserInfoB? {
        // Returns null when nothing is stored, because Gson's fromJson yields null for a null
        // string.
        return Gson().fromJson(MMKVHelper.getString(USER_INFO, null), UserInfoB::class.java)
    }

    fun login(context: Context, loginB: LoginB, toLoginPage: Boolean = true) {
        BaseUserHelper.saveAccessToken(loginB.accessToken ?: "")
        BaseUserHelper.saveRefreshToken(loginB.refreshToken ?: "")
        if (toLoginPage) {
            BaseApp.activityList.forEach { it.finish() }
            UIHelper.gotoMainActivity(context)
        }
    }

    fun logout(context: Context) {
        BaseUserHelper.saveAccessToken(null)
        BaseApp.activityList.forEach { it.finish() }
        UIHelper.gotoLoginActivity(context)
    }
}
