/*
 * Formats numbers for display. The Int extensions divide by a Double and format the quotient.
 * formatNumStr shortens a digit string with units that depend on LanguageConfig.language.
 */
package com.jh352160.basic.util

import java.text.DecimalFormat

fun Int.decimal1Places(divisor: Double): String {
    // Extra decimals are rounded and a trailing zero is dropped. For example,
    // 1250.decimal1Places(100.0) gives "12.5" and 1200 gives "12". The decimal separator follows
    // the default locale.
    return DecimalFormat("#.#").format(this / divisor)
}

fun Int.decimal2Places(divisor: Double): String {
    return DecimalFormat("#.##").format(this / divisor)
}

fun Int.decimal2PlacesWithZero(divisor: Double): String {
    // There are always exactly two decimals but no leading zero below 1, so
    // 5.decimal2PlacesWithZero(100.0) gives ".05".
    return DecimalFormat("#.00").format(this / divisor)
}

/**
 * Truncates to two digits, without rounding. For cn, "123456" gives "12.34万" and "1234567890"
 * gives "12.34亿". Otherwise "123456789" gives "123.45M".
 */
fun String.formatNumStr(): String {
    var multipleDigits = this
    if (LanguageConfig.language == "cn") {
        // Only the string length is checked. Strings of 5 to 8 characters get 万, longer ones get
        // 亿, and up to 4 stay unchanged, so a sign or separator would also be counted.
        if (multipleDigits.length > 8) {
            multipleDigits = multipleDigits.substring(0, multipleDigits.length - 8) + "." + multipleDigits.substring(
                    multipleDigits.length - 8,
                    multipleDigits.length - 6
                ) + "亿"
        } else if (multipleDigits.length > 4) {
            multipleDigits = multipleDigits.substring(0, multipleDigits.length - 4) + "." + multipleDigits.substring(multipleDigits.length - 4, multipleDigits.length - 2) + "万"
        }
    } else {
        if (multipleDigits.length > 6) {
            multipleDigits = multipleDigits.substring(0, multipleDigits.length - 6) + "." + multipleDigits.substring(
                    multipleDigits.length - 6,
                    multipleDigits.length - 4
                ) + "M"
        } else if (multipleDigits.length > 3) {
            // Strings of 4 to 6 characters get K: "1234" becomes "1.23K", keeping two of the last
            // three digits.
            multipleDigits = multipleDigits.substring(0, multipleDigits.length - 3) + "." + multipleDigits.substring(multipleDigits.length - 3, multipleDigits.length - 1) + "K"
        }
    }

    return multipleDigits
}
