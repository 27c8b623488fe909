/*
 * Stores app preferences through MMKVHelper under fixed string keys, with a setter and a getter
 * for each. Step info is stored as JSON produced by Gson. Getters fall back to false, an empty
 * string or 0 when nothing is stored.
 */
package cn.bririvel.util

import cn.bririvel.bean.LocalStepB
import com.google.gson.Gson
import com.jh352160.basic.util.MMKVHelper

/**
 * 本地键值存储工具类
 */
object SpHelper {
    private const val SHOW_PRIVACY_DIALOG = "show_privacy_dialog"
    private const val LOCAL_STEP_INFO = "local_step_info"
    private const val APP_SETTING = "app_setting"
    private const val APP_LANGUAGE = "app_language"
    private const val UPDATE_DIALOG_SHOW_DATE = "update_dialog_show_date"


    fun setShowPrivacyDialog(isShow: Boolean) {
        MMKVHelper.put(SHOW_PRIVACY_DIALOG, isShow)
    }

    fun getShowPrivacyDialog(): Boolean {
        return MMKVHelper.getBoolean(SHOW_PRIVACY_DIALOG) ?: false
    }

    fun setStepInfo(stepInfo: LocalStepB) {
        MMKVHelper.put(LOCAL_STEP_INFO, Gson().toJson(stepInfo))
    }

    fun getStepInfo(): LocalStepB? {
        // A missing key passes null into Gson, whose fromJson returns null for null input, so the
        // result is null if step info was never saved.
        val info = MMKVHelper.getString(LOCAL_STEP_INFO, null)

        return Gson().fromJson(info, LocalStepB::class.java)
    }

    fun setAppLanguage(language: String) {
        MMKVHelper.put(APP_LANGUAGE, language)
    }

    fun getAppLanguage(): String {
        return MMKVHelper.getString(APP_LANGUAGE, null) ?: ""
    }

    fun setUpdateDialogShowTime(timeStep: Long) {
        MMKVHelper.put(UPDATE_DIALOG_SHOW_DATE, timeStep)
    }

    /**
     * Returns 0 when nothing was saved yet, so callers comparing against a time see the dialog as
     * never shown.
     */
    fun getUpdateDialogShowTime() :Long{
        return MMKVHelper.getLong(UPDATE_DIALOG_SHOW_DATE) ?: 0L
    }
}
