/*
 * Holds the app language code, taken from the first AppCompat application locale or "cn" when none
 * is set. It also keeps a key-to-text table that setLanguageData replaces in full. Unknown keys
 * read as an empty string.
 */
package com.jh352160.basic.util

import androidx.appcompat.app.AppCompatDelegate

object LanguageConfig {

    var language: String = AppCompatDelegate.getApplicationLocales()[0]?.language ?: "cn"

    private val languageData = HashMap<String, String>()

    fun getStr(key: String): String {
        return languageData[key] ?: ""
    }

    fun setLanguageData(data: Map<String, String>) {
        languageData.clear()
        languageData.putAll(data)
    }
}
