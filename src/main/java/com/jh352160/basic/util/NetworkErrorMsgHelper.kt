/*
 * Turns an error code string into a user-facing message: a fixed table pairs known codes with
 * localized strings, and any code that is not in the table gets the default network error text.
 */
package com.jh352160.basic.util

import com.jh352160.basic.ktx.getLocalStr

/**
 * 网络问题的文案返回帮助
 * @FileName NetworkErrorMsgHelper
 * @Desc 错误码对应文案
 */
object NetworkErrorMsgHelper {

    /**
     * getLocalStr runs for every entry once, when the object is first used, and later lookups read
     * the stored strings.
     */
    private val errorMsgMap = hashMapOf<String, String>(
        "1015" to getLocalStr("network_error_1"),
        "1014" to getLocalStr("network_error_2"),
        "401" to getLocalStr("network_error_3"),
        "1004" to getLocalStr("network_error_4"),


        // 自定义错误码
        "11001" to getLocalStr("network_error_5"),
        "11002" to getLocalStr("network_error_6"),
        "11003" to getLocalStr("network_error_7"),
        "11004" to getLocalStr("network_error_8"),
        "11005" to getLocalStr("network_error_9"),
        "11006" to getLocalStr("network_error_10"),
        "11007" to getLocalStr("network_error_11"),
        "11008" to getLocalStr("network_error_12"),


        )

    fun getErrorMsg(code: String): String {
        return errorMsgMap[code] ?: getLocalStr("network_error_default")
    }


}
