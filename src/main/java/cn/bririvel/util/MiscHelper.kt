/*
 * Turns a TimeB unit and count into localised relative-time text for community items, and
 * otherwise falls back to the creation time.
 */
package cn.bririvel.util

import cn.bririvel.bean.TimeB
import com.jh352160.basic.ktx.getLocalStr

object MiscHelper {

    fun getCommunityTimeStr(
    timeB: TimeB?,
    createTime: String?
    ): String {
        // A null timeB or an unknown unit takes the else branch.
        return when (timeB?.unit) {
            "SECOND" -> {
                getLocalStr("misc_recently")
            }
            "MINUTE" -> {
                "${timeB.digit} ${getLocalStr("misc_munite_ago")}"
            }
            "HOUR" -> {
                "${timeB.digit} ${getLocalStr("misc_hour_ago")}"
            }
            "DAY" -> {
                // A null digit counts as 0; for example, a digit of 3 shows the day-ago text,
                // while 5 shows createTime with "a-b-c" written as "a/b/c".
                if ((timeB.digit?.toInt() ?: 0) < 4) {
                    "${timeB.digit} ${getLocalStr("misc_day_ago")}"
                } else {
                    createTime?.replace("-", "/") ?: ""
                }
            }
            else -> {
                createTime?.replace("-", "/") ?: ""
            }
        }
    }
}
