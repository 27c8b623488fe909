/*
 * Holds date-format patterns and Long, String and Date extensions for parsing and showing times in
 * Chinese, built on SimpleDateFormat with Locale.CHINA. The second2 extensions take epoch seconds,
 * while moreThanAWeek and toPlayerTimeStr take milliseconds.
 */
package cn.gov.cn12309.care.ktx

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

val DATE_FORMAT_TYPE_00 = "yyyy/MM/dd HH:mm"
val DATE_FORMAT_TYPE_01 = "yyyy-MM-dd HH:mm:ss"
val DATE_FORMAT_TYPE_02 = "MM月dd日 HH:mm"
val DATE_FORMAT_TYPE_03 = "yyyy/MM/dd"
val DATE_FORMAT_TYPE_04 = "HH:mm"
val DATE_FORMAT_TYPE_05 = "MM-dd HH:mm"
val DATE_FORMAT_TYPE_06 = "yyyy-MM-dd"
val DATE_FORMAT_TYPE_07 = "yyyyMMddHHmmss"
val DATE_FORMAT_TYPE_08 = "yyyy-MM-dd HH:mm:ss"
val DATE_FORMAT_TYPE_09 = "dd"
val DATE_FORMAT_TYPE_10 = "yyyy年MM月dd日"
val DATE_FORMAT_TYPE_11 = "yyyy.MM.dd"
val DATE_FORMAT_TYPE_12 = "MM/dd HH:mm"
val DATE_FORMAT_TYPE_13 = "yyyy.MM.dd HH:mm"
val DATE_FORMAT_TYPE_14 = "MM-dd"
val DATE_FORMAT_TYPE_15 = "yyyy年MM月dd日 HH时mm分"
val DATE_FORMAT_TYPE_16 = "yyyy/MM/dd HH:mm:ss"
val DATE_FORMAT_TYPE_17 = "MM月dd日"
val DATE_FORMAT_TYPE_18 = "yyyy年MM月dd日HH:mm"

// string to Date
@Throws(ParseException::class)
fun String.string2Date(format: String): Date = SimpleDateFormat(format, Locale.CHINA).parse(this)

// Date to string
fun Date.date2String(format: String): String = SimpleDateFormat(format, Locale.CHINA).format(this)


/**
 * 倒计时时间展示
 */
fun Long.showCountDownTime(): String {
    // Splits a count of seconds into parts, so 90061 gives 1天1小时1分1秒. The day part is dropped when
    // it is zero, but hours, minutes and seconds always appear.
    val days: Long = this / (86400L)
    val hours: Long = this % (86400L) % (86400L) / 3600
    val minutes: Long = this % 3600L / 60
    val seconds: Long = this % 60
    val dateStr = StringBuilder()

    if (days > 0) {
        dateStr.append("$days" + "天")
    }
    dateStr.append("$hours" + "小时")
        .append("$minutes" + "分")
        .append("$seconds" + "秒")
    return dateStr.toString()
}

/**
 * 时间数值转时间
 */
fun Long.second2TimeFormat(format: String): String {
    // The value is multiplied by 1000 because Date takes milliseconds.
    val date = Date(this * 1000)
    return SimpleDateFormat(format, Locale.CHINA).format(date)
}

/**
 * 通用时间处理
 */
fun Long.second2AllFormat(): String {
    val current = Date().time / 1000
    val passed = current - this
    if (passed < 60) return "刚刚"
    if (passed < 3600) return "${passed / 60}分钟前"

    // Adding 8 hours before dividing into whole days puts day boundaries at midnight UTC+8. A
    // difference of 0 means today, 1 yesterday and 2 the day before; anything else shows the full
    // date.
    val oneDay = (current + 8 * 60 * 60) / 60 / 60 / 24
    val target = (this + 8 * 60 * 60) / 60 / 60 / 24
    val day = oneDay - target
    return when (day) {
        0L -> {
            "今天 " + second2TimeFormat(DATE_FORMAT_TYPE_04)
        }

        1L -> "昨天 " + second2TimeFormat(DATE_FORMAT_TYPE_04)
        2L -> "前天 " + second2TimeFormat(DATE_FORMAT_TYPE_04)
        else -> second2TimeFormat(DATE_FORMAT_TYPE_00)
    }
}

/**
 * 判断时间是否超过一周
 */
fun Long.moreThanAWeek(): Boolean {
    val dateNow = Calendar.getInstance().time.time
    // A zero timestamp is treated as older than a week.
    if (this == 0L) {
        return true
    }
    return dateNow - this > 7 * 24 * 3600 * 1000
}
/**
 * 将当前值转换为播放器时间格式（mm:ss）
 * @return String
 */
fun Long.toPlayerTimeStr(): String {
    // Converts milliseconds to whole seconds, so 125000 gives 02:05; minutes are not capped at 59.
    val number = (this / 1000).toInt()
    return String.format(Locale.US, "%02d:%02d", number / 60, number % 60)
}
