/*
 * Stores the access and refresh tokens in MMKV and treats a user as logged in whenever an access
 * token is present. logout removes both keys. isLoginByComposable gives Compose a remembered login
 * flag that is checked again each time the lifecycle reaches ON_RESUME.
 */
package com.jh352160.basic.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.Lifecycle
import com.jh352160.basic.BaseApp
import com.jh352160.basic.view.OnLifecycleEvent

object BaseUserHelper {
    private const val ACCESS_TOKEN = "access_token"
    private const val REFRESH_TOKEN = "refresh_token"


    // 用户信息
    private const val USER_SETTING = "base_user_setting"

    fun saveAccessToken(token: String?) {
        MMKVHelper.mmkv?.encode(ACCESS_TOKEN, token)
    }

    fun getAccessToken(): String? {
        return MMKVHelper.getString(ACCESS_TOKEN,null)
    }

    fun saveRefreshToken(token: String) {
        MMKVHelper.put(REFRESH_TOKEN, token)
    }

    fun getRefreshToken(): String? {
        return MMKVHelper.getString(REFRESH_TOKEN,null)
    }


    /**
     * Any stored non-null access token counts as logged in, including an empty string.
     */
    fun isLogin(): Boolean {
        return getAccessToken() != null
    }

    /**
     * Runs call only when logged in. Otherwise it opens the login screen, and call is dropped.
     */
    fun doOrLogin(call: () -> Unit) {
        if (isLogin()) {
            call()
        } else {
            BaseApp.context.gotoLoginActivity()
        }
    }

    fun logout() {
        MMKVHelper.removeKey(ACCESS_TOKEN)
        MMKVHelper.removeKey(REFRESH_TOKEN)
    }

    @Composable
    fun isLoginByComposable(): MutableState<Boolean> {
        // remember keeps one state object across recompositions. The ON_RESUME check makes a login
        // or logout done on another screen show up once this screen resumes.
        return remember { mutableStateOf(isLogin()) }.apply {
            OnLifecycleEvent { event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    this.value = isLogin()
                }
            }
        }
    }

}
